/*
 * Collects the store name, phone number and password for the second registration step and checks
 * that the phone number is not already registered. The four inputs and their four error labels sit
 * in parallel lists, so an input's index equals the id of its ERROR_CODE, and attemptRegisterStep2
 * relies on this to flag empty fields by position. When every field is filled and the passwords
 * match, a RegisterStep2Task runs in the background behind a loading dialog, and mAuthTask blocks
 * new attempts until it ends. Success opens code verification, while a known phone number shows a
 * message whose link returns to login.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterStep2AccountActivity extends AppCompatActivity {

    /**
     * Busy flag: set when a task starts and cleared in onPostExecute or onCancelled.
     */
    private RegisterStep2Task mAuthTask = null;

    private LoadingDialog loadingDialog;

    // UI references.
    private EditText inputStoreName;
    private EditText inputPhone;
    private EditText inputPassword;
    private EditText inputPasswordRepeat;
    private TextView errorStoreName;
    private TextView errorPhone;
    private TextView errorPassword;
    private TextView errorPasswordRepeat;
    private TextView errorPhoneRegistered;

    private ArrayList<EditText> inputs = new ArrayList<EditText>();
    private ArrayList<TextView> errors = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_step2_account);

        Utils.setToolbar(this);

        inputStoreName = findViewById(R.id.register_store_name_edit);
        inputPhone = findViewById(R.id.register_phone_edit);
        inputPassword = findViewById(R.id.register_password_edit);
        inputPasswordRepeat = findViewById(R.id.register_password_repeat_edit);
        // The order is store name, phone, password, repeat, which matches ERROR_CODE ids 0 to 3.
        // The errors list below must keep the same order.
        inputs.add(inputStoreName); inputs.add(inputPhone); inputs.add(inputPassword); inputs.add(inputPasswordRepeat);

        // Only the last field submits from the keyboard. Done or Enter there runs the same attempt
        // as the button.
        inputPasswordRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptRegisterStep2();
                    return true;
                }
                return false;
            }
        });

        Button buttonRegister = findViewById(R.id.register_button_next);
        buttonRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegisterStep2();
            }
        });

        errorStoreName = findViewById(R.id.register_store_name_error);
        errorPhone = findViewById(R.id.register_phone_error);
        errorPassword = findViewById(R.id.register_password_error);
        errorPasswordRepeat = findViewById(R.id.register_password_repeat_error);
        errors.add(errorStoreName); errors.add(errorPhone); errors.add(errorPassword); errors.add(errorPasswordRepeat);

        // Not added to the errors list, so the empty-field loop never shows it; resetError hides
        // it separately.
        errorPhoneRegistered = findViewById(R.id.register_phone_exist_error);
        errorPhoneRegistered.setClickable(true);
        errorPhoneRegistered.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });
        String text = getResources().getString(R.string.register_error_phone_registered);
        // Highlight the 14-character login link inside the message
        int start = text.indexOf("masuk di sini.");

        SpannableString wordToSpan = new SpannableString(text);
        // start is -1 if the resource text lacks the phrase, and setSpan would then throw for the
        // negative index, so the string resource must contain that phrase.
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textSubtitle)), start, start+14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), start, start+14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        errorPhoneRegistered.setText( wordToSpan);

        loadingDialog = new LoadingDialog(this);
    }

    private void attemptRegisterStep2() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        resetError();

        boolean cancel = false;

        // cnt follows the list index, which setError(int) turns into the matching ERROR_CODE.
        // Example: with store name and password empty, cnt values 0 and 2 flag STORE_NAME and
        // PASSWORD.
        int cnt = 0;

        // Every empty field is flagged, not only the first. Each setError call requests focus, so
        // focus ends on the last empty field.
        for (EditText input : inputs) {
            if (input.getText().toString().isEmpty()) {
                setError(cnt);

                cancel = true;
            }

            cnt ++;
        }

        // The match check runs only when no field is empty, so an empty repeat field shows the
        // insert message rather than a mismatch.
        if (!cancel) {
            String passwordRepeat = inputPasswordRepeat.getText().toString();
            String password = inputPassword.getText().toString();

            if (!passwordRepeat.equals(password)) {
                setError(ERROR_CODE.PASSWORD_REPEAT, R.string.error_password_not_match);

                cancel = true;
            }
        }

        if (!cancel) {
            // Show a progress spinner, and kick off a background task to
            // perform the user register attempt.
            showProgress(true);
            // Only the phone number goes to the task; the store name and password are not passed
            // on.
            mAuthTask = new RegisterStep2Task(inputPhone.getText().toString());
            mAuthTask.execute((Void) null);
        }
    }    

    private boolean isPhoneValid(String phone) {
        return phone.length() > 9;
    }

    private void resetError() {
        for (EditText input : inputs) {
            input.setBackgroundResource(R.drawable.edittext_rounded_border);
        }
        for (TextView error : errors) {
            error.setVisibility(View.GONE);
        }

        // The mismatch error overwrites this label's text, so it is restored here before each
        // attempt.
        errorPasswordRepeat.setText(R.string.error_insert);

        errorPhoneRegistered.setVisibility(View.GONE);
    }

    private void setError(int errorCode) {
        // Callers pass list indexes 0 to 3, and each of these maps to an enum constant.
        setError(ERROR_CODE.getErrorCode(errorCode));
    }

    enum ERROR_CODE {
        STORE_NAME(0),
        PHONE(1),
        PASSWORD(2),
        PASSWORD_REPEAT(3),
        PHONE_REGISTERED(4);

        public final int id;

        public static ERROR_CODE getErrorCode(int id) {
            // Looks the id up in a map built once from values(), so an id with no constant returns
            // null.
            return Cache.CACHE.get(id);
        }

        /**
         * Holder class: its static block fills the map the first time getErrorCode is called,
         * after all enum constants exist.
         */
        private static class Cache {
            private static HashMap<Integer, ERROR_CODE> CACHE = new HashMap<Integer, ERROR_CODE>();
            static {
                for (ERROR_CODE code : ERROR_CODE.values()) {
                    CACHE.put(code.id, code);
                }
            }
        }

        private ERROR_CODE(int id) { this.id = id; }
    };

    private void setError(ERROR_CODE errorCode) {
        setError(errorCode, 0);
    }

    /**
     * errorRes 0 keeps the label's current text, and any other value replaces it. PHONE_REGISTERED
     * reuses the phone field's border but shows its own label.
     */
    private void setError(ERROR_CODE errorEnum, int errorRes) {

        EditText input = null;
        TextView error = null;

        switch (errorEnum) {
            case STORE_NAME:
                input = inputStoreName;
                error = errorStoreName;
                break;
            case PHONE:
                input = inputPhone;
                error = errorPhone;
                break;
            case PASSWORD:
                input = inputPassword;
                error = errorPassword;
                break;
            case PASSWORD_REPEAT:
                input = inputPasswordRepeat;
                error = errorPasswordRepeat;
                break;
            case PHONE_REGISTERED:
                input = inputPhone;
                error = errorPhoneRegistered;
                break;
        }

        if (input != null) {
            input.setBackgroundResource(R.drawable.edittext_rounded_error);
            input.requestFocus();
        }

        if (error != null) {
            error.setVisibility(View.VISIBLE);

            if (errorRes != 0) {
                error.setText(errorRes);
            }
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

    private void gotoLogin() {
        Intent intent = new Intent(RegisterStep2AccountActivity.this, LoginActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task is brought back and
        // the screens above it are closed instead of a new copy starting. finish then closes this
        // screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void gotoCodeVerification() {
        Intent intent = new Intent(RegisterStep2AccountActivity.this, CodeVerificationActivity.class);
        intent.putExtra("TARGET", "REGISTER");
        startActivity(intent);
    }

    /**
     * Represents an asynchronous register step 2 task that checks whether
     * the phone number is already registered.
     */
    public class RegisterStep2Task extends AsyncTask<Void, Void, Boolean> {

        private final String mPhone;

        RegisterStep2Task(String phone) {
            mPhone = phone;
        }

        /**
         * After the simulated delay, splits each entry of UserData.DUMMY_CREDENTIALS at ':' and
         * compares the first piece exactly with the phone. True means the number is free, so an
         * entry starting with 0812 followed by ':' blocks phone 0812.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            boolean found = false;
            for (String credential : UserData.DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mPhone)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return true;
            }

            return false;
        }

        /**
         * true leads on to verification. false marks the phone field and shows the
         * already-registered message.
         */
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            showProgress(false);

            if (success) {
                gotoCodeVerification();
            } else {
                setError(ERROR_CODE.PHONE_REGISTERED);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
