/*
 * Shows the screen for users who are not logged in: once the view exists, its button opens
 * LoginActivity on top of the host activity.
 */
package app.welritix.com.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.welritix.com.R;
import app.welritix.com.activity.login.LoginActivity;
import app.welritix.com.utils.XmlClickable;

public class LoginPleaseFragment extends Fragment implements XmlClickable {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_please, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button is searched for in the host activity's whole view tree, not in the view
        // passed in.
        final Button button = getActivity().findViewById(R.id.login_please_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoLogin();
            }
        });
    }

    private void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Left empty: MainActivity forwards XML clicks to whichever tab fragment is shown, and this
     * one ignores them.
     */
    @Override
    public void onXmlClick(View view) {
    }
}
