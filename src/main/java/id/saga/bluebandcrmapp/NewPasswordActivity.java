/*
 * Asks for a new password twice, checks it on the device, and then runs a background task that
 * sleeps for two seconds and reports success unless it is interrupted. The submit button and the
 * done or enter action on the repeat field both call attemptSetPassword. That method ignores the
 * call while a task is pending. On success a non-cancelable dialog is shown, and its button opens
 * the login screen and finishes this activity. On failure the first field is marked. mAuthTask
 * acts as the shared busy flag: it is set just before execute and cleared in onPostExecute or
 * onCancelled.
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

public class NewPasswordActivity extends AppCompatActivity {

    /**
     * Non-null while a set-password task runs, which blocks a second submission until the task
     * finishes or is cancelled.
     */
    private SetPasswordTask mAuthTask = null;

    private EditText inputPassword;
    private EditText inputPasswordRepeat;
    private TextView errorPassword;
    private TextView errorPasswordRepeat;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        Utils.setToolbar(this);

        inputPassword = findViewById(R.id.new_password_input);
        inputPasswordRepeat = findViewById(R.id.new_password_input_repeat);
        TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id sent for the enter key, so a hardware enter submits
                // just as the keyboard's done action does.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptSetPassword();
                    // Returning true consumes the action, so the keyboard's default handling for
                    // it does not run.
                    return true;
                }
                return false;
            }
        };
        inputPasswordRepeat.setOnEditorActionListener(editorAction);

        Button submitButton = findViewById(R.id.new_password_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSetPassword();
            }
        });

        errorPassword = findViewById(R.id.new_password_error);
        errorPasswordRepeat = findViewById(R.id.new_password_error_repeat);

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Checks run in order (first field length, then repeat length and equality), and only the
     * first failing field is flagged and focused. Example: "abcd" and "abce" both pass the length
     * check but differ, so only the repeat field shows error_password_not_match.
     */
    private void attemptSetPassword(){
        if (mAuthTask != null) {
            return;
        }
        // reset errors
        resetError();

        // store values at the time of the set password attempt
        String password     = inputPassword.getText().toString();
        String passwordRepeat     = inputPasswordRepeat.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!isPasswordValid(password)) {
            setError(true, true);
            focusView = inputPassword;
            cancel = true;
        }
        else
        if (!isPasswordValid(passwordRepeat) || !password.equals(passwordRepeat)) {
            setError(false, true);
            focusView = inputPasswordRepeat;
            // The length check is repeated to choose the message: a too-short repeat shows
            // error_insert, and a long enough one that differs shows the mismatch text.
            if (!isPasswordValid(passwordRepeat)) {
                errorPasswordRepeat.setText(R.string.error_insert);
            } else {
                errorPasswordRepeat.setText(R.string.error_password_not_match);
            }
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't set the password and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user set password attempt.
            showProgress(true);
            // Set before execute, so any tap or editor action that arrives while the task runs
            // returns at the top of this method.
            mAuthTask = new SetPasswordTask(password, passwordRepeat);
            mAuthTask.execute((Void) null);
        }
    }

    @SuppressWarnings("unused")
    private boolean isPhoneValid(String phone) {
        return phone.length() > 9;
    }

    private boolean isPasswordValid(String password) {
        // A password must be longer than 3 characters, so "abc" fails and "abcd" passes; its
        // content is not checked.
        return password.length() > 3;
    }

    /**
     * Runs before each validation so that errors from an earlier attempt do not stay on screen.
     */
    private void resetError() {
        inputPassword.setBackgroundResource(R.drawable.edittext_rounded_border);
        inputPasswordRepeat.setBackgroundResource(R.drawable.edittext_rounded_border);
        errorPassword.setVisibility(View.GONE);
        errorPasswordRepeat.setVisibility(View.GONE);
    }

    /**
     * Marks at most one field per call. When isPassword is true, isPasswordRepeat is ignored, so
     * setError(true, true) marks only the first field.
     */
    private void setError(boolean isPassword, boolean isPasswordRepeat) {
        if (isPassword) {
            inputPassword.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorPassword.setVisibility(View.VISIBLE);
        } else if (isPasswordRepeat) {
            inputPasswordRepeat.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorPasswordRepeat.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress(final boolean show) {
        if (show) {
            loadingDialog.showDialog();
        } else {
            loadingDialog.hideDialog();
        }
    }

    /**
     * Only doInBackground runs off the main thread. onPostExecute and onCancelled run on the main
     * thread, where they touch views and mAuthTask. As a non-static inner class it holds a
     * reference to the activity.
     */
    public class SetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPassword;
        private final String mPasswordRepeat;

        SetPasswordTask(String password, String passwordRepeat) {
            mPassword = password;
            mPasswordRepeat = passwordRepeat;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulated delay.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted sleep counts as failure, which marks the password field in
                // onPostExecute.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that a new attempt is accepted once the result has been handled.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                // A new dialog each time; since it cannot be cancelled, the user leaves only
                // through its button, which goes to login.
                OkDialog okDialog = new OkDialog(NewPasswordActivity.this);
                okDialog.showDialog(
                        R.string.new_password_success,
                        R.string.btn_login,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoLogin();
                    }
                }
                );
            } else {
                // The password field gets the error look and focus, and errorPassword keeps
                // whatever text it already holds.
                setError(true, true);
                inputPassword.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP means that if a LoginActivity is already in the task, the
        // screens above it are removed and that instance receives the intent instead of a new one
        // being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // This screen is finished either way, so back does not return to it from login.
        finish();
    }
}
