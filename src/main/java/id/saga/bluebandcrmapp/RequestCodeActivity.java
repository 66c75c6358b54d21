/*
 * Asks for a phone number, checks its length, and runs RequestCodeTask to decide whether the
 * number is already registered. Both the keyboard action and the button lead to
 * attemptRequestCode, which returns at once while a task runs, resets the error, validates, and
 * starts the task only when the number passes. mAuthTask holds that task until onPostExecute or
 * onCancelled clears it. On success the activity opens RequestCodeSuccessActivity and finishes
 * itself; on failure it shows the registered-number error on the same field.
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

public class RequestCodeActivity extends AppCompatActivity {

    private RequestCodeTask mAuthTask = null;

    private EditText inputPhone;
    private TextView errorPhone;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_code);
        Utils.setToolbar(this);

        // Set up the register form.
        inputPhone = findViewById(R.id.register_input_request_code_number);
        inputPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_ACTION_DONE covers the keyboard's done key and IME_NULL the Enter key;
                // returning true consumes the action so the keyboard does not handle it again.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptRequestCode();
                    return true;
                }
                return false;
            }
        });

        Button requestCodeButton = findViewById(R.id.register_request_code_button);
        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRequestCode();
            }
        });

        errorPhone = findViewById(R.id.register_request_code_error_number);

        loadingDialog = new LoadingDialog(this);
    }

    private void attemptRequestCode() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        resetError();

        // Store values at the time of the request attempt.
        String phone = inputPhone.getText().toString();

        boolean cancel = false;
        // Assigned together with cancel, so it is non-null whenever requestFocus is called on it.
        View focusView = null;

        // Check for a valid phone number.
        if (!isPhoneValid(phone)) {
            focusView = inputPhone;
            setError(R.string.error_insert);
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the code request.
            showProgress(true);
            // The number is handed to the task here, so later edits to the field do not change
            // what the task checks.
            mAuthTask = new RequestCodeTask(phone);
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isPhoneValid(String phone) {
        // Accepts any text of 10 or more characters: "0812345678" passes, "081234567" with 9
        // fails; which characters are used is not checked.
        return phone.length() > 9;
    }


    private void resetError() {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_border);

        errorPhone.setVisibility(View.GONE);
    }

    /**
     * The caller picks the message: error_insert from validation, error_registered_number from the
     * task's result.
     */
    private void setError(int messageResId) {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error);
        errorPhone.setText(messageResId);
        errorPhone.setVisibility(View.VISIBLE);
    }

    private void showProgress(final boolean show) {
        if (show) {
            loadingDialog.showDialog();
        } else {
            loadingDialog.hideDialog();
        }
    }

    /**
     * Finishing removes the form from the back stack; RequestCodeSuccessActivity's button goes
     * back to RegisterActivity instead.
     */
    private void gotoSuccess() {
        startActivity(new Intent(this, RequestCodeSuccessActivity.class));
        finish();
    }

    public class RequestCodeTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPhone;

        RequestCodeTask(String phone) {
            mPhone = phone;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt returns false, which onPostExecute reports as the registered-number
                // error.
                return false;
            }

            // Only the first entry is checked: its text before the first ':' is compared with the
            // number, so an entry "0811111111:x" rejects 0811111111 and accepts any other number.
            // An empty array accepts every number.
            String[] credentials = UserData.DUMMY_CREDENTIALS;
            if (credentials.length > 0) {
                // Fails when the number is already registered.
                return !credentials[0].split(":")[0].equals(mPhone);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so the user can try again after a failure.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                gotoSuccess();
            } else {
                setError(R.string.error_registered_number);
                inputPhone.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
