/*
 * Handles the first step of password recovery by checking a phone number entered by the user. Both
 * the keyboard's done action and the button run one validation method, which requires more than
 * nine characters before a background task starts under a loading dialog. After a two-second wait,
 * the task compares the number with the part before the first colon of the first entry in
 * UserData.DUMMY_CREDENTIALS. A match opens the code verification screen, and otherwise an
 * unknown-number error is shown. The task reference blocks overlapping checks.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Non-null only while a check is running; both task callbacks reset it to null.
     */
    private CheckPhoneTask mAuthTask = null;

    // UI references.
    private EditText inputPhone;
    private View loginForm;
    private TextView errorPhone;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        Utils.setToolbar(this);

        inputPhone = findViewById(R.id.forget_password_input_phone);
        inputPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME_NULL covers a hardware Enter key; returning true consumes the event so the
                // keyboard does not also handle it.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_NULL) {
                    attemptCheckPhone();
                    return true;
                }
                return false;
            }
        });

        Button checkButton = findViewById(R.id.forget_password_button);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptCheckPhone();
            }
        });

        loginForm = findViewById(R.id.forget_password_form);
        errorPhone = findViewById(R.id.forget_password_error_phone);

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * A running check makes further attempts return at once instead of queuing a second task.
     */
    private void attemptCheckPhone() {
        if (mAuthTask != null) {
            return;
        }

        resetError();

        // Store values at the time of the check attempt.
        String phone = inputPhone.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid number.
        if (!isPhoneValid(phone)) {
            setError(R.string.error_insert);
            focusView = inputPhone;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't start the check and focus the
            // form field with the error.
            focusView.requestFocus();
        } else {
            // Show the loading dialog and kick off a background task to
            // check the phone number.
            showProgress(true);
            mAuthTask = new CheckPhoneTask(phone);
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isPhoneValid(String number) {
        // Counts characters of any kind, not just digits: "0812345678" (10 characters) passes, and
        // "081234567" (9 characters) or an empty field fails.
        return number.length() > 9;
    }

    private void resetError() {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_border);
        errorPhone.setVisibility(View.GONE);
    }

    /**
     * Used both for a short number and for an unknown number, with only the message resource
     * differing.
     */
    private void setError(int resId) {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error);
        errorPhone.setText(resId);
        errorPhone.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the loading dialog.
     */
    private void showProgress(final boolean show) {
        if (show)
            loadingDialog.showDialog();
        else
            loadingDialog.hideDialog();
    }

    /**
     * Checks in the background whether the phone number matches the first
     * dummy credential.
     */
    public class CheckPhoneTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPhone;

        CheckPhoneTask(String phone) {
            mPhone = phone;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            // Only the first credential is checked, and an empty array yields false; for an entry
            // like "0812345678:pw", split gives "0812345678", which must equal the typed text
            // exactly, with no trimming.
            String[] credentials = UserData.DUMMY_CREDENTIALS;
            if (credentials.length > 0)
                return credentials[0].split(":")[0].equals(mPhone);
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            showProgress(false);

            if (success) {
                gotoVerification();
            } else {
                // Focus returns to the phone field so the user can correct the number straight
                // away.
                setError(R.string.error_unknown_number);
                inputPhone.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }

    private void gotoVerification() {
        Intent i = new Intent(this, CodeVerificationActivity.class);
        // The extra is a plain string key and value, so the receiving screen must read exactly
        // "TARGET" and "FORGET_PASSWORD" to recognise this flow.
        i.putExtra("TARGET", "FORGET_PASSWORD");
        // This activity is not finished, so it stays in the back stack behind the verification
        // screen.
        startActivity(i);
    }
}
