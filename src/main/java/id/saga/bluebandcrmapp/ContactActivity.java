/*
 * Runs a contact form in which the user picks a subject from a spinner and enters a phone number,
 * which is pre-filled from the logged-in member. Spinner selections are stored in a field, and the
 * submit button validates both fields before showing a loading dialog and starting a background
 * task. The task waits two seconds and reports success unless the wait is interrupted; success
 * shows a dialog that closes this screen, and failure opens a separate failure screen. While a
 * task reference is held, further submits are ignored. A separate button opens a system file
 * chooser.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

public class ContactActivity extends AppCompatActivity {

    private Spinner inputSubject;
    private EditText inputPhone;

    private TextView errorSubject;
    private TextView errorPhone;

    /**
     * Holds the text of the spinner's current item; an empty string means no subject, and
     * attemptSubmit treats it as a validation error.
     */
    private String subject = "";
    /**
     * Non-null only while a submission runs; it is cleared in onPostExecute or onCancelled, which
     * re-enables submitting.
     */
    private ContactUsTask contactUsTask = null;

    private LoadingDialog loadingDialog;
    private OkDialog okDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Utils.setToolbar(this);

        Button uploadBtn = findViewById(R.id.contact_upload_button);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for any openable file of any MIME type through a chooser; 1029 is the
                // request code the result comes back with.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                Intent i = Intent.createChooser(intent, "Choose a file");
                startActivityForResult(i, 1029);
            }
        });

        inputSubject = findViewById(R.id.contact_subject_input);
        inputPhone = findViewById(R.id.contact_phone_input);

        errorSubject = findViewById(R.id.contact_subject_error);
        errorPhone = findViewById(R.id.contact_phone_error);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.contact_subject, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputSubject.setAdapter(adapter);
        inputSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Stores the item's display text rather than its position, so the value comes from
                // the resource array as shown.
                subject = adapterView.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                subject = "";
            }
        });

        // The member's phone is read only after the logged-in check, so a signed-out user starts
        // with an empty field.
        if (Auth.isLoggedIn())
            inputPhone.setText(Auth.getMember().getPhone());

        Button submitBtn = findViewById(R.id.contact_submit_button);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSubmit();
            }
        });

        loadingDialog = new LoadingDialog(this);
        okDialog = new OkDialog(this);
    }

    /**
     * Restores the normal borders and hides both messages, so errors from a previous attempt do
     * not linger into the new validation.
     */
    private void resetError() {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_border);
        inputSubject.setBackgroundResource(R.drawable.edittext_rounded_border);

        errorPhone.setVisibility(View.GONE);
        errorSubject.setVisibility(View.GONE);
    }

    /**
     * The branches are exclusive, so only a single failing field gets its message shown; passing
     * false for both changes nothing.
     */
    private void setError(boolean isSubjectError, boolean isPhoneError) {
        if (isSubjectError && isPhoneError) {
            // both fields are only highlighted, no error text is shown
            inputSubject.setBackgroundResource(R.drawable.edittext_rounded_error);
            inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error);
        } else if (isSubjectError) {
            inputSubject.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorSubject.setVisibility(View.VISIBLE);
        } else if (isPhoneError) {
            inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error);
            errorPhone.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress(boolean show) {
        if (show)
            loadingDialog.showDialog();
        else
            loadingDialog.hideDialog();
    }

    private void attemptSubmit(){
        // Ignores taps while a task is running, so one submit cannot start a second task.
        if (contactUsTask != null) {
            return;
        }

        resetError();
        String phone = inputPhone.getText().toString();
        // Example: with no subject and an empty phone, setError(true, true) highlights both fields
        // without text; with no subject and phone "0812", setError(true, false) highlights the
        // subject and shows its message.
        if (subject.isEmpty()) {
            setError(true, phone.isEmpty());
            return;
        } else {
            if (phone.isEmpty()) {
                setError(false, true);
                return;
            }
        }

        // The dialog is shown before the task starts and is hidden again in both onPostExecute and
        // onCancelled.
        showProgress(true);
        contactUsTask = new ContactUsTask();
        contactUsTask.execute((Void) null);
    }

    private void showSubmitSuccess() {
        // The dialog's button both dismisses the dialog and finishes this activity, returning the
        // user to the previous screen.
        okDialog.showDialog(R.string.contact_success, R.string.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okDialog.hideDialog();
                finish();
            }
        });
    }

    private void showSubmitFailed() {
        // This activity is not finished here, so going back from the failure screen returns to the
        // filled-in form.
        startActivity(new Intent(this, RequestFailedActivity.class));
    }

    private class ContactUsTask extends AsyncTask<Void, Void, Boolean> {

        ContactUsTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The field is cleared before the outcome is shown, so a new submit is accepted again
            // right away.
            contactUsTask = null;
            showProgress(false);

            if (success) {
                showSubmitSuccess();
            } else {
                showSubmitFailed();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task resets the state and hides the dialog but shows neither success nor
            // failure.
            contactUsTask = null;
            showProgress(false);
        }
    }
}
