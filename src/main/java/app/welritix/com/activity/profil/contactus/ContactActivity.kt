/*
 * Lets a user send a contact message made of a phone number, a subject picked from a spinner, a
 * description and at most one optional image. The attachment button opens the Matisse picker, and
 * onActivityResult keeps the picked Uri in mSelected only if its reported size passes the check.
 * The submit button runs attemptSubmit, which clears old error marks, checks that the three fields
 * are filled, shows progress and calls prosesUpload. prosesUpload sends a multipart request, with
 * a file part only when mSelected is non-empty, and routes the outcome to a success dialog, a
 * server message toast, catchErrorRetrofit or a failure screen.
 */
package app.welritix.com.activity.profil.contactus

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.RequestFailedActivity
import app.welritix.com.model.KontakResponse
import app.welritix.com.utils.PickerImageEngine
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import java.io.File
import java.net.HttpURLConnection
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactActivity : BaseActivity() {

    /**
     * Links the picker started in the attachment click handler to its result; onActivityResult
     * ignores any other request code.
     */
    private val REQUEST_CODE: Int = 1212
    /**
     * Only index 0 is ever read. The list starts empty, so a submit made before any pick sends no
     * attachment.
     */
    var mSelected: MutableList<Uri> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        Utils.setToolbar(this)

        findViewById<Button>(R.id.contact_attachment_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Picks images only, with at most one selectable, and the result comes back
                // through onActivityResult under REQUEST_CODE.
                Matisse.from(this@ContactActivity)
                    .choose(MimeType.ofImage())
                    .maxSelectable(1)
                    .maxOriginalSize(1)
                    .showSingleMediaType(true)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85F)
                    .imageEngine(PickerImageEngine())
                    .forResult(REQUEST_CODE)
            }
        })

        val spinnerAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.contact_subject, android.R.layout.simple_spinner_item
        )

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.contact_input_subject).adapter = spinnerAdapter

        // Preselects the first entry of the contact_subject array, so attemptSubmit reads that
        // entry unless the user changes it.
        findViewById<Spinner>(R.id.contact_input_subject).setSelection(0)

        // The phone number is only prefilled and stays editable; attemptSubmit reads whatever the
        // field holds at submit time.
        if (userData.loggedIn) {
            findViewById<EditText>(R.id.contact_input_phone).setText(userData.nomorPonsel)
        }

        findViewById<Button>(R.id.contact_submit_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("SubmitContactUsButton"))

                attemptSubmit()
            }
        })

        mFirebaseAnalytics.logEvent("ContactUs", Utils.createBundle("ContactUs"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick fails this check and leaves mSelected untouched, so an earlier accepted
        // file is still sent.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainResult(data)
            if (mSelected.isNotEmpty()) {
                // The value from Utils.getSizeFile is compared with 1000: a value of 1000 is
                // accepted, while 1001 or null shows the too-large toast.
                val size = Utils.getSizeFile(mSelected[0], this@ContactActivity)
                if (size != null) {
                    // A rejected file, or one of unknown size, is cleared from mSelected, so a
                    // later submit takes the branch without an attachment.
                    if (size > 1000L) {
                        showToast(getString(R.string.file_terlalu_besar))
                        mSelected.clear()
                    } else {
                        // Shows the accepted file's name so the user can see what will be
                        // attached.
                        findViewById<EditText>(R.id.contact_input_attachment)
                            .setText(Utils.getFileName(mSelected[0], this@ContactActivity))
                    }
                } else {
                    showToast(getString(R.string.file_terlalu_besar))
                    mSelected.clear()
                }
            }
        }
    }

    /**
     * Puts back the normal border and hides all three error labels, because setError only adds
     * marks and never removes them.
     */
    private fun resetError() {
        findViewById<EditText>(R.id.contact_input_phone)
            .setBackgroundResource(R.drawable.edittext_rounded_border)
        findViewById<Spinner>(R.id.contact_input_subject)
            .setBackgroundResource(R.drawable.edittext_rounded_border)
        findViewById<EditText>(R.id.contact_input_description)
            .setBackgroundResource(R.drawable.edittext_rounded_border)
        findViewById<TextView>(R.id.contact_error_phone).gone()
        findViewById<TextView>(R.id.contact_error_subject).gone()
        findViewById<TextView>(R.id.contact_error_description).gone()
    }

    /**
     * Each flag marks its own field independently, and a false flag leaves that field as
     * resetError left it.
     */
    private fun setError(subjectError: Boolean, phoneError: Boolean, descError: Boolean) {
        if (descError) {
            findViewById<EditText>(R.id.contact_input_description)
                .setBackgroundResource(R.drawable.edittext_rounded_error)
            findViewById<TextView>(R.id.contact_error_description).visible()
        }

        if (subjectError) {
            findViewById<Spinner>(R.id.contact_input_subject)
                .setBackgroundResource(R.drawable.edittext_rounded_error)
            findViewById<TextView>(R.id.contact_error_subject).visible()
        }

        if (phoneError) {
            findViewById<EditText>(R.id.contact_input_phone)
                .setBackgroundResource(R.drawable.edittext_rounded_error)
            findViewById<TextView>(R.id.contact_error_phone).visible()
        }
    }

    private fun attemptSubmit() {
        resetError()

        val phone      = findViewById<EditText>(R.id.contact_input_phone).text.toString()
        val desc       = findViewById<EditText>(R.id.contact_input_description).text.toString()
        val subject    = findViewById<Spinner>(R.id.contact_input_subject).selectedItem.toString()

        // Only emptiness is checked, with no trimming, so a phone of one space passes. For
        // example, an empty phone with a filled description gives setError(false, true, false),
        // and no request is sent.
        if (phone.isEmpty() || desc.isEmpty() || subject.isEmpty()) {
            setError(subject.isEmpty(), phone.isEmpty(), desc.isEmpty())
        } else {
            // Progress is shown before the asynchronous call, and every callback path in
            // prosesUpload hides it again.
            showProgress(true)
            prosesUpload(phone, desc,  subject)
        }
    }

    fun prosesUpload(phone : String, desc : String, subject : String) {
        // Each text value becomes a plain form-data part, in the same order for both postKontak
        // calls below.
        val requestSubject: RequestBody = RequestBody.create(MultipartBody.FORM, subject)
        val requestTelepon: RequestBody = RequestBody.create(MultipartBody.FORM, phone)
        val requestDeskripsi: RequestBody = RequestBody.create(MultipartBody.FORM, desc)

        if (mSelected.isNotEmpty()) {
            // The file comes from the path Utils.getPath resolves. Its content type comes from the
            // content resolver, and it is sent as the "lampiran" part under the file's own name.
            val file = File(Utils.getPath(mSelected[0], this))
            val requestFile: RequestBody = RequestBody.create(MediaType.parse(contentResolver.getType(mSelected[0])), file)
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("lampiran", file.name, requestFile)
            // An HTTP success with a body status of 200 opens the success dialog. Any other status
            // shows the body message if one is present, and a null body does nothing. A
            // non-success HTTP code goes to catchErrorRetrofit.
            repoApiServices.postKontak(requestSubject, requestTelepon, requestDeskripsi, body).enqueue(object : Callback<KontakResponse> {
                override fun onResponse(call: Call<KontakResponse>, response: Response<KontakResponse>) {
                    showProgress(false)
                    if (response.isSuccessful) {
                        response.body()?.let {
                            when (it.status) {
                                HttpURLConnection.HTTP_OK -> { showSubmitSuccess() }
                                else -> {
                                    it.message?.let { message -> showToast(message) }
                                }
                            }
                        }
                    } else catchErrorRetrofit(response.code())
                }
                // Reached when no HTTP response is obtained, for example on a network error; this
                // opens the failure screen instead of a toast.
                override fun onFailure(call: Call<KontakResponse>, t: Throwable) {
                    showProgress(false)
                    showSubmitFailed()
                }
            })
        } else {
            // Handled exactly as the attachment branch, but the request carries only the three
            // text parts.
            repoApiServices.postKontak(requestSubject, requestTelepon, requestDeskripsi).enqueue(object : Callback<KontakResponse> {
                override fun onResponse(call: Call<KontakResponse>, response: Response<KontakResponse>) {
                    showProgress(false)
                    if (response.isSuccessful) {
                        response.body()?.let {
                            when (it.status) {
                                HttpURLConnection.HTTP_OK -> { showSubmitSuccess() }
                                else -> {
                                    it.message?.let { message -> showToast(message) }
                                }
                            }
                        }
                    } else catchErrorRetrofit(response.code())
                }
                override fun onFailure(call: Call<KontakResponse>, t: Throwable) {
                    showProgress(false)
                    showSubmitFailed()
                }
            })
        }
    }

    /**
     * The dialog's button hides the dialog and finishes this activity, returning to the previous
     * screen.
     */
    private fun showSubmitSuccess() {
        okDialog.showDialog(
            R.string.contact_success,
            R.string.btn_back,
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    okDialog.hideDialog()
                    finish()
                }
            }
        )
    }
    private fun showSubmitFailed() {
        // The failure screen opens on top of this activity without finishing it, so the entered
        // values and the selected file remain for a retry.
        val intent = Intent(this, RequestFailedActivity::class.java)
        startActivity(intent)
    }
}
