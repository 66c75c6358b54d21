/*
 * Checks a registration code that the user enters before moving on to the account-details step.
 * attemptRegister checks the length locally, then starts a UserRegisterTask and shows a loading
 * dialog; mAuthTask stays non-null while a check runs, which blocks a second attempt. The task
 * compares the code off the main thread after a fixed delay. onPostExecute or onCancelled then
 * clears mAuthTask and hides the dialog, and onPostExecute either opens
 * RegisterStep2AccountActivity or shows an error under the field. Other views open the code
 * request screen, go back, or show a tooltip beside the field.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

import com.spyhunter99.supertooltips.ToolTip;
import com.spyhunter99.supertooltips.ToolTipManager;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Non-null only from the start of a check until onPostExecute or onCancelled runs.
     * attemptRegister uses it as the busy flag.
     */
    private UserRegisterTask mAuthTask = null;

    // UI references.
    private EditText inputLeverEdge;
    private TextView errorLeverEdge;

    private LoadingDialog loadingDialog;
    /**
     * Kept in a field so onDestroy can release it.
     */
    ToolTipManager mToolTipsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        Utils.setToolbar(this);

        inputLeverEdge = findViewById(R.id.register_leveredge_edit);

        inputLeverEdge.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is what the Enter key of a hardware keyboard reports, so both Enter and
                // the Done action submit the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        Button buttonRegister = findViewById(R.id.register_button_next);
        buttonRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        TextView requestCode = findViewById(R.id.register_text_request);
        TextView back = findViewById(R.id.register_text_back);
        requestCode.setClickable(true);
        back.setClickable(true);
        requestCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoRequestLeverEdge();
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLogin();
            }
        });

        ImageView tooltipLeverEdge = findViewById(R.id.register_tooltip_leveredge);
        mToolTipsManager = new ToolTipManager(this);
        tooltipLeverEdge.setClickable(true);
        tooltipLeverEdge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new tooltip is built on every tap and anchored to the tapped icon.
                ToolTip toolTip = new ToolTip()
                        .withText(R.string.register_tooltip_leveredge)
                        .withColor(getResources().getColor(R.color.colorPrimaryDark))
                        .withTextColor(Color.WHITE)
                        .withPosition(ToolTip.Position.RIGHT)
                        .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW)
                        .withShadow();

                mToolTipsManager.showToolTip(toolTip, view);
            }
        });

        errorLeverEdge = findViewById(R.id.register_leveredge_error);

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tooltip manager is released together with the activity, and a running code check
        // is cancelled with its loading dialog, so it touches no view of this activity later.
        mToolTipsManager.onDestroy();
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
            showProgress(false);
        }
    }
    
    private void attemptRegister() {
        // Ignores taps and Done presses while a check is still running, so at most one task exists
        // at a time.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        resetError();

        // Store values at the time of the register attempt.
        String strLeverEdge = inputLeverEdge.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Only the length is checked here. Four characters fail and five pass on to the task,
        // which decides whether the code is known.
        if (!isCodeValid(strLeverEdge)) {
            setError(R.string.error_insert);
            focusView = inputLeverEdge;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user register attempt.
            showProgress(true);
            // The field text is copied into the task now, so edits made during the check do not
            // affect it.
            mAuthTask = new UserRegisterTask(strLeverEdge);
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isCodeValid(String code) {
        // code is never null here because it comes from toString() on the field text.
        return code.length() >= 5;
    }

    private void resetError() {
        inputLeverEdge.setBackgroundResource(R.drawable.edittext_rounded_border);
        errorLeverEdge.setVisibility(View.GONE);
    }

    private void setError(int errorRes) {
        // The red border and the message stay until resetError runs on the next attempt.
        inputLeverEdge.setBackgroundResource(R.drawable.edittext_rounded_error);
        errorLeverEdge.setText(errorRes);
        errorLeverEdge.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the loading dialog.
     */
    private void showProgress(final boolean show) {
        if (show) {
            loadingDialog.showDialog();
        } else {
            loadingDialog.hideDialog();
        }
    }

    private void gotoLogin() {
        // Returns to the previous screen rather than starting a new activity.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void gotoRequestLeverEdge() {
        Intent intent = new Intent(RegisterActivity.this, RequestCodeActivity.class);
        startActivity(intent);
    }

    private void gotoRegisterData() {
        Intent intent = new Intent(RegisterActivity.this, RegisterStep2AccountActivity.class);
        startActivity(intent);
    }

    /**
     * Represents an asynchronous register task used to check
     * the LeverEdge code.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {

        private final String mCode;

        UserRegisterTask(String code) {
            mCode = code;
        }

        /**
         * Runs on a background thread. If cancel(true) interrupts the sleep, the task returns
         * early, and because it is cancelled, onCancelled runs instead of onPostExecute.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            // Only the input is lowercased, so the match ignores the letter case the user typed.
            if (mCode.toLowerCase().equals("bbb123456789")) {

                return true;
            }

            return false;
            
        }

        /**
         * Runs on the main thread, so it may update views. mAuthTask is cleared first so the user
         * can try again after an error.
         */
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            showProgress(false);

            if (success) {
                gotoRegisterData();
            } else {
                setError(R.string.error_unknown_leveredge);
                inputLeverEdge.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
