/*
 * Shows the reward screen with contact links and a redeem button. The phone and email links hand
 * their current text to the dialer or a mail app, and the help link opens HelpActivity.
 * attemptRedeem checks, in order, that no redeem is running, that the user is logged in and that
 * the member has at least 100 points, showing an OkDialog when either of the last two checks
 * fails. Only then does it start RedeemTask, whose success opens RewardSuccessActivity.
 * mRedeemTask is set while that task runs and blocks repeated presses.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

public class RewardActivity extends AppCompatActivity {

    private RedeemTask mRedeemTask = null;

    private OkDialog okDialog;
    private LoadingDialog loadingDialog;

    /**
     * Kept as fields because the click listeners read their text at the moment of the click.
     */
    private TextView linkPhone;
    private TextView linkEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        Utils.setToolbar(this);

        okDialog = new OkDialog(this);
        loadingDialog = new LoadingDialog(this);

        linkPhone = findViewById(R.id.reward_link_phone);
        linkEmail = findViewById(R.id.reward_link_email);

        TextView linkHelp = findViewById(R.id.reward_link_help);

        linkPhone.setClickable(true);
        linkEmail.setClickable(true);
        linkHelp.setClickable(true);


        linkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:"+ linkPhone.getText().toString()));
                    startActivity(phoneIntent);
                } catch (Exception e) {
                    return;
                }
            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto: Uri limits the choice to apps that handle mail
                    // addresses.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"+ linkEmail.getText().toString()));
                    startActivity(emailIntent);
                } catch (Exception e) {
                    return;
                }
            }
        });

        linkHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RewardActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        Button redeemButton = findViewById(R.id.reward_button);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRedeem();
            }
        });
    }

    private void attemptRedeem() {
        if (mRedeemTask != null) {
            return;
        }
        // Checked before the point test so Auth.getMember() is read only after a login is
        // confirmed.
        if (!Auth.isLoggedIn()) {
            okDialog.showDialog(R.string.reward_error_login, R.string.btn_login, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens login first, then closes the dialog; this activity stays on the stack
                    // to come back to.
                    gotoLogin();
                    okDialog.hideDialog();
                }
            });
            return;
        }
        // Needs at least 100 points: 99 shows the insufficient-points dialog, 100 goes on to
        // redeem.
        if (Auth.getMember().getPoint() < 100) {
            okDialog.showDialog(R.string.reward_error_insufficient, R.string.btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okDialog.hideDialog();
                }
            });
            return;
        }

        // Show a progress spinner, and kick off a background task to
        // perform the redeem.
        showProgress(true);
        mRedeemTask = new RedeemTask();
        mRedeemTask.execute((Void) null);
    }

    private void showProgress(final boolean show) {
        if (show) {
            loadingDialog.showDialog();
        } else {
            loadingDialog.hideDialog();
        }
    }

    private void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * This activity is not finished, so the success screen's button returns here.
     */
    private void gotoRedeemSuccess() {
        startActivity(new Intent(this, RewardSuccessActivity.class));
    }

    public class RedeemTask extends AsyncTask<Void, Void, Boolean> {

        RedeemTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so another redeem can start; a false result only hides the dialog.
            mRedeemTask = null;
            showProgress(false);

            if (success) {
                gotoRedeemSuccess();
            }
        }

        @Override
        protected void onCancelled() {
            mRedeemTask = null;
            showProgress(false);
        }
    }
}
