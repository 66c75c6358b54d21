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

/**
 * A login screen that offers login via phone/password.
 */
public class LoginActivity extends AppCompatActivity {

    // UI references.
    private EditText inputPhone;
    private EditText inputPassword;
    private View loginForm;
    private LoadingDialog loadingDialog;
    private TextView errorPhone;
    private TextView errorPassword;
    private TextView errorLogin;
    // DO LOGIN
    private UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.setToolbar(this);

        // Set up the login form.
        inputPhone = findViewById(R.id.login_input_phone);
        inputPassword = findViewById(R.id.login_input_password);
        // ENTER KEY CLICK
        TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers a hardware Enter key. Either field submits the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        };
        inputPhone.setOnEditorActionListener(editorAction);
        inputPassword.setOnEditorActionListener(editorAction);

        Button mSignInButton = findViewById(R.id.login_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        loginForm = findViewById(R.id.login_form);
        TextView registerView = findViewById(R.id.login_register_here);
        TextView forgetView = findViewById(R.id.login_forget_password);

        // set clickable label
        registerView.setClickable(true);
        forgetView.setClickable(true);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegister();
            }
        });
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoForgetPasword();
            }
        });

        // set error label
        errorPhone = findViewById(R.id.error_phone);
        errorPassword = findViewById(R.id.error_password);
        errorLogin = findViewById(R.id.error_login);

        // initialize LoadingDialog
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Checks the credentials off the UI thread. onPostExecute and onCancelled run on the UI
     * thread, where the form is updated.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPhone;
        private final String mPassword;

        UserLoginTask(String phone, String password) {
            mPhone = phone;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // TODO: attempt authentication against a network service.
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted wait counts as a failed login.
                return false;
            }

            for (String credential : UserData.DUMMY_CREDENTIALS) {
                // Each entry is read as "phone:password", e.g. "0812345678:abcd" splits into
                // "0812345678" and "abcd".
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mPhone)) {
                    // Account exists, return true if the password matches.
                    return pieces[1].equals(mPassword);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the task re-enables attemptLogin, which ignores calls while a task exists.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                // TODO: change this to user data
                Auth.login(new Auth.Member());
                gotoHome();

            } else {
                // A failed login marks both fields and shows the shared login error without saying
                // which field was wrong.
                setError(true, true);
                inputPhone.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid phone, too short password), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Stops a second submit, e.g. Enter and the button together, from starting a parallel
        // task.
        if (mAuthTask != null) return;

        // Reset errors.
        resetError();

        // Store values at the time of the login attempt.
        String phone = inputPhone.getText().toString();
        String password = inputPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone, then a valid password.
        if (!isPhoneValid(phone)) {
            // Only the first failing check is shown. The password is not checked while the phone
            // is invalid.
            setError(true, false);
            focusView = inputPhone;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            setError(false, true);
            focusView = inputPassword;
            cancel = true;

        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();

        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            mAuthTask = new UserLoginTask(phone, password);
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isPhoneValid(String phone) {
        // At least 10 characters, with no check on digits. "0812345678" passes, and 9 characters
        // fail.
        return phone.length() > 9;
    }

    private boolean isPasswordValid(String password) {
        // At least 4 characters.
        return password.length() > 3;
    }

    /**
     * Reset UI into default state
     */
    private void resetError() {
        // Must run before setError, which only sets error states and never clears them.
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_border);
        inputPassword.setBackgroundResource(R.drawable.edittext_rounded_border);

        errorPhone.setVisibility(View.GONE);
        errorPassword.setVisibility(View.GONE);
        errorLogin.setVisibility(View.GONE);
    }

    /**
     * Set UI error state
     * @param phone boolean
     * @param password boolean
     */
    private void setError(boolean phone, boolean password) {
        // error login
        if (phone && password) {
            inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error);
            inputPassword.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorLogin.setVisibility(View.VISIBLE);

            // error phone only
        } else if (phone) {
            inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorPhone.setVisibility(View.VISIBLE);

            // error password only
        } else if (password) {
            inputPassword.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorPassword.setVisibility(View.VISIBLE);
        }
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

    private void gotoRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void gotoForgetPasword() {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

    private void gotoHome() {
        // Resets the remembered tab so MainActivity opens on home. The task flags drop this
        // screen, so back does not return to login.
        MainActivity.clearStack();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }
}
