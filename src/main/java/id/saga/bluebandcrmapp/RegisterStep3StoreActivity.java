/*
 * Collects the store details for the third registration step, checks them, and on success runs a
 * short background task before opening RegisterSuccessActivity. onCreate binds the widgets and
 * fills the inputs and errors lists, and the spinner listener and onActivityResult keep
 * storeCategory and storeLocation current. attemptRegisterStep3 clears old errors with resetError,
 * marks each failing field through setError, and starts RegisterStep3Task only when nothing
 * failed. mAuthTask is non-null while that task runs, which blocks a second submission. The back
 * key and the back button are both swallowed, so pressing back does not leave this screen.
 */
package id.saga.bluebandcrmapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterStep3StoreActivity extends AppCompatActivity {

    /**
     * Gives each validated field a fixed id; ids 0 to 4 follow the same order as the inputs and
     * errors lists built in onCreate.
     */
    enum ERROR_CODE {
        STORE_OWNER(0),
        STORE_PHOTO(1),
        STORE_LOCATION(2),
        STORE_CATEGORY(3),
        TERMS(4),
        ;

        /**
         * Holder class: the map is built the first time getErrorCode touches Cache, after all enum
         * constants exist, and maps each id to its constant.
         */
        private static class Cache {
            private static HashMap<Integer, ERROR_CODE> CACHE = new HashMap<>();
            static {
                for (ERROR_CODE entry : ERROR_CODE.values()) {
                    CACHE.put(entry.id, entry);
                }
            }
        }

        /**
         * Looks the id up in the cached map; an id with no constant, such as 5, yields null.
         */
        public static ERROR_CODE getErrorCode(int id) {
            return Cache.CACHE.get(id);
        }

        public final int id;
        ERROR_CODE(int id) {
            this.id =id;
        }
    }

    /**
     * Set when a submission starts and cleared when its task finishes or is cancelled;
     * attemptRegisterStep3 returns early while it is set.
     */
    private RegisterStep3Task mAuthTask = null;

    private EditText inputStoreOwner;
    private ImageView inputStorePhoto;
    private View inputStoreLocation;
    private Spinner inputStoreCategory;
    private CheckBox inputTerms;
    private CheckBox inputSubscribe;
    private TextView registerLinkTerms;

    private LoadingDialog loadingDialog;

    private TextView errorStoreOwner;
    private TextView errorStorePhoto;
    private TextView errorStoreLocation;
    private TextView errorStoreCategory;
    private TextView errorTerms;

    /**
     * Starts empty so the category check fails until the spinner reports a selection;
     * onNothingSelected sets it back to empty.
     */
    private String storeCategory = "";
    /**
     * Null until LocationSelectActivity returns a location, which is why the validation tests for
     * both null and empty.
     */
    private String storeLocation;

    /**
     * Both lists are read by resetError, which restores every field's normal border and hides
     * every message in one pass each.
     */
    private ArrayList<View> inputs = new ArrayList<>();
    private ArrayList<TextView> errors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step3_store);
        Utils.setToolbar(this, false);


        inputStoreCategory = findViewById(R.id.register_input_store_category);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.store_category, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        inputStoreCategory.setAdapter(adapter);
        inputStoreCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the chosen label as text; the validation only checks that it is not empty.
                storeCategory = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                storeCategory = "";
            }
        });

        loadingDialog = new LoadingDialog(this);

        // Set up the register form.
        inputStoreOwner = findViewById(R.id.register_input_store_owner);
        inputStorePhoto = findViewById(R.id.register_input_store_photo);
        inputStoreLocation = findViewById(R.id.register_input_store_location);
        inputTerms = findViewById(R.id.register_input_terms);
        inputSubscribe = findViewById(R.id.register_input_subscribe);

        inputs.add(inputStoreOwner);
        inputs.add(inputStorePhoto);
        inputs.add(inputStoreLocation);
        inputs.add(inputStoreCategory);
        inputs.add(inputTerms);


        inputStorePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
        inputStoreLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });
        // The edit control beside a chosen location reopens the same picker, so the location can
        // be replaced.
        findViewById(R.id.register_input_store_location_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });

        registerLinkTerms = findViewById(R.id.register_link_terms);
        registerLinkTerms.setText(
                Utils.substrColor(this, registerLinkTerms.getText().toString(), "syarat & ketentuan", R.color.textSubtitle));
        registerLinkTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoTerms();
            }
        });

        errorStoreOwner = findViewById(R.id.register_error_store_owner);
        errorStorePhoto= findViewById(R.id.register_error_store_photo);
        errorStoreLocation = findViewById(R.id.register_error_store_location);
        errorStoreCategory= findViewById(R.id.register_error_store_category);
        errorTerms= findViewById(R.id.register_error_terms);


        errors.add(errorStoreOwner);
        errors.add(errorStorePhoto);
        errors.add(errorStoreLocation);
        errors.add(errorStoreCategory);
        errors.add(errorTerms);


        Button registerButton = findViewById(R.id.register_step3_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegisterStep3();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key on every version above ECLAIR (API 5), so the event never reaches
        // the default handling that would finish the activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so the default finish never runs; together with onKeyDown this keeps back presses
     * from leaving the form.
     */
    @Override
    public void onBackPressed() {

    }

    private void showProgress(final boolean show) {
        if (show) {
            loadingDialog.showDialog();
        } else {
            loadingDialog.hideDialog();
        }
    }

    /**
     * Only swaps visibility to show the selected-photo layout; no image is read or stored here.
     */
    private void selectPhoto() {
        inputStorePhoto.setVisibility(View.GONE);
        findViewById(R.id.register_layout_selected_photo).setVisibility(View.VISIBLE);
    }

    /**
     * The result comes back through onActivityResult under LOCATION_SET_REQUEST.
     */
    private void selectLocation() {
        Intent intent = new Intent(this, LocationSelectActivity.class);
        startActivityForResult(intent, LocationSelectActivity.LOCATION_SET_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no Intent attached leaves the current location and layout unchanged.
        if (data == null) {
            return;
        }
        switch(requestCode) {
            case LocationSelectActivity.LOCATION_SET_REQUEST:
                if (resultCode == RESULT_OK) { //after successful completion
                    storeLocation = data.getStringExtra(LocationSelectActivity.LOCATION_SET_EXTRA);
                    // A non-empty location is shown in the summary layout and the picker is
                    // hidden; an empty one brings the picker back, and the validation then rejects
                    // the empty value.
                    if (!storeLocation.isEmpty()) {
                        ((TextView)findViewById(R.id.register_input_store_location_selected)).setText(storeLocation);

                        inputStoreLocation.setVisibility(View.GONE);
                        findViewById(R.id.register_layout_selected_location).setVisibility(View.VISIBLE);
                    } else {
                        inputStoreLocation.setVisibility(View.VISIBLE);
                        findViewById(R.id.register_layout_selected_location).setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private void gotoTerms() {
        Intent intent = new Intent(this, TermsActivity.class);
        startActivity(intent);
    }

    /**
     * This activity is not finished, so it stays below RegisterSuccessActivity; that screen's
     * button clears back to MainActivity with CLEAR_TOP.
     */
    private void gotoRegisterSuccess() {
        Intent intent =  new Intent(this, RegisterSuccessActivity.class);
        startActivity(intent);
    }


    private void resetError() {

        for (View view : inputs) {
            view.setBackgroundResource(R.drawable.edittext_rounded_border);
        }
        // Runs after the loop because the loop also gave the terms checkbox the rounded border;
        // this clears it so the checkbox has no background.
        inputTerms.setBackgroundResource(0);

        for (TextView view : errors) {
            view.setVisibility(View.GONE);
        }
    }

    private void setError(int value) {
        // Maps a raw id through ERROR_CODE.getErrorCode before marking the field.
        setError(ERROR_CODE.getErrorCode(value));
    }

    private void setError(ERROR_CODE value) {
        // A resource id of 0 keeps the message text already set in the layout.
        setError(value, 0);
    }
    /**
     * Gives the matching field the error border, focuses it and shows its message; a non-zero
     * messageResId replaces the message text.
     */
    private void setError(ERROR_CODE value, int messageResId) {

        View viewError = null;
        TextView textError = null;
        switch(value) {
            case STORE_OWNER:
                viewError = inputStoreOwner;
                textError = errorStoreOwner;
                break;
            case STORE_PHOTO:
                viewError = inputStorePhoto;
                textError = errorStorePhoto;
                break;
            case STORE_LOCATION:
                viewError = inputStoreLocation;
                textError = errorStoreLocation;
                break;
            case STORE_CATEGORY:
                viewError = inputStoreCategory;
                textError = errorStoreCategory;
                break;
            case TERMS:
                viewError = inputTerms;
                textError = errorTerms;
                break;
        }

        if (viewError != null) {
            viewError.setBackgroundResource(R.drawable.edittext_rounded_error);
            viewError.requestFocus();
        }
        if (textError != null) {
            textError.setVisibility(View.VISIBLE);
            if (messageResId != 0)
                textError.setText(messageResId);
        }
    }

    /**
     * Clears earlier errors first so fields that are now correct lose their error marking, then
     * validates owner, location, category and terms.
     */
    private void attemptRegisterStep3() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        resetError();

        // cancel collects every failure, so all invalid fields are marked in one pass instead of
        // stopping at the first; because setError requests focus each time, focus ends on the last
        // failing field, e.g. the terms checkbox when both owner and terms fail.
        boolean cancel = false;

        // Each failed check marks its field and moves the focus to it.
        if (inputStoreOwner.getText().toString().isEmpty()) {
            setError(ERROR_CODE.STORE_OWNER);
            cancel = true;
        }
        if (storeLocation == null || storeLocation.isEmpty()) {
            setError(ERROR_CODE.STORE_LOCATION);
            cancel = true;
        }
        if (storeCategory.isEmpty()) {
            setError(ERROR_CODE.STORE_CATEGORY);
            cancel = true;
        }
        if (!inputTerms.isChecked()) {
            setError(ERROR_CODE.TERMS);
            cancel = true;
        }

        if (!cancel) {
            // Show a progress spinner, and kick off a background task to
            // perform the registration.
            showProgress(true);
            mAuthTask = new RegisterStep3Task();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Does its work off the UI thread; its callbacks run on the UI thread and reset the shared
     * mAuthTask and the loading dialog.
     */
    public class RegisterStep3Task extends AsyncTask<Void, Void, Boolean> {

        RegisterStep3Task() {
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
            // Cleared first so a new submission is accepted once this one is done.
            mAuthTask = null;
            showProgress(false);

            // A false result only hides the dialog; no error is shown and the form keeps its
            // values.
            if (success) {
                gotoRegisterSuccess();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
