/*
 * Inflates the points layout, and once the host activity exists wires the balance label, the
 * read-only tier bar and the how-to and history buttons. On each resume it binds the store name,
 * owner, tier and phone labels and ties the tier bar's position to the point balance. Every label
 * is a LiveData observer on a preference property of the single UserData instance made in
 * onActivityCreated, which onResume therefore needs to have been created first. Each observer uses
 * this fragment as its lifecycle owner, so it gets values only while the fragment is started and
 * is dropped when the fragment is destroyed.
 */
package app.welritix.com.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.welritix.com.R;
import app.welritix.com.activity.hadiah.RewardActivity;
import app.welritix.com.activity.poin.PointHistoryActivity;
import app.welritix.com.activity.poin.PointHowToActivity;
import app.welritix.com.prefs.UserData;
import app.welritix.com.utils.XmlClickable;

import static com.chibatching.kotpref.livedata.KotprefLiveDataKt.asLiveData;

/**
 * Points overview. It shows the member's store name and point balance and links to the how-to and
 * history screens.
 */
public class PointFragment extends Fragment implements XmlClickable {
    private UserData userData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_point, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up in the host activity, so this has to run after the activity's
        // layout, including this fragment, exists.
        super.onActivityCreated(savedInstanceState);

        // Header Info
        userData = new UserData(getActivity());
        final TextView txtPoint = (TextView) findViewById(R.id.point_point);
        // A balance of 120 displays as "120 Poin".
        asLiveData(userData, new UserDataPoinReference(userData)).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object poin) {
                // String concatenation turns a null balance into the text "null Poin" instead of
                // throwing.
                txtPoint.setText(poin + " Poin");
            }
        });
        // The tier bar only shows the points; it takes no input.
        findViewById(R.id.point_tier_progress).setOnTouchListener(ConsumeAllTouchListener.INSTANCE);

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

    @Override
    public void onResume() {
        super.onResume();
        // Each call binds one label to one preference, so a later change to that preference
        // updates the label while the fragment is visible.
        showText(new UserDataNamaTokoReference(userData), R.id.point_name);
        showText(new UserDataNamaPemilikTokoReference(userData), R.id.point_owner);
        showText(new UserDataTierReference(userData), R.id.point_tier);
        showText(new UserDataNomorPonselReference(userData), R.id.point_phone);
        asLiveData(userData, new UserDataPoinReference(userData)).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object poin) {
                // The delivered value is ignored; prosesTier rereads the balance from the
                // preference, so both paths show the same stored number.
                prosesTier();
            }
        });
    }

    /**
     * Looks up the TextView once and then sets its text from every value the property's LiveData
     * emits.
     */
    private void showText(kotlin.reflect.KProperty0<Object> property, @IdRes int id) {
        final TextView textView = findViewById(id);
        asLiveData(userData, property).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                // String.valueOf shows a null preference as "null" rather than throwing.
                textView.setText(String.valueOf(value));
            }
        });
    }

    private void prosesTier() {
        SeekBar tierProgress = findViewById(R.id.point_tier_progress);
        // The cast needs the stored balance to be an Integer, and a null value throws on unboxing.
        // SeekBar clamps progress to 0..max, so with a max of 100 a balance of 120 fills the bar.
        tierProgress.setProgress((Integer) new UserDataPoinReference(userData).get());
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
