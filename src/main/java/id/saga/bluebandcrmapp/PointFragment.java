package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import app.welritix.com.R;

/**
 * Points overview. It shows the member's store name and point balance and links to the how-to and
 * history screens.
 */
public class PointFragment extends Fragment implements XmlClickable {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_point, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up in the host activity, so this has to run after the activity's
        // layout, including this fragment, exists.
        super.onActivityCreated(savedInstanceState);

        // Header Info
        Auth.Member member = Auth.getMember();
        TextView txtName = (TextView) findViewById(R.id.point_name);
        TextView txtPoint = (TextView) findViewById(R.id.point_point);
        txtName.setText(member.getStoreName());
        // A balance of 120 displays as "120 Poin".
        txtPoint.setText(member.getPoint()+" Poin");

        // Info Poin
        View btnInfoPoin = findViewById(R.id.poin_info_poin);
        btnInfoPoin.setClickable(true);
        btnInfoPoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPointHowTo();
            }
        });

        // History
        View btnHistory = findViewById(R.id.poin_history);
        btnHistory.setClickable(true);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPointHistory();
            }
        });

    }

    /**
     * Searches the whole activity hierarchy, not just this fragment's view. getActivity() is null
     * while the fragment is detached.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return getActivity().findViewById(id);
    }

    private void gotoReward() {
        startActivity(new Intent(getActivity(), RewardActivity.class));
    }

    private void gotoPointHowTo() {
        startActivity(new Intent(getActivity(), PointHowToActivity.class));
    }

    private void gotoPointHistory() {
        startActivity(new Intent(getActivity(), PointHistoryActivity.class));
    }

    @Override
    public void onXmlClick(View view) {

    }
}
