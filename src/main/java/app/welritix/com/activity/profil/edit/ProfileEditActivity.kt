/*
 * Runs a store profile edit screen as a chain of network calls. onCreate asks for permissions and
 * starts initSpinner, which loads the store categories. prosesSpinner fills the spinner and
 * jenisTokoList and then calls initProfileDetail, whose successful result goes to prosesProfile to
 * fill the form, seed registerData and attach the click handlers. Saving posts the form fields
 * through attemptSaveProfile and then reloads the detail. A picked photo is size-checked in
 * onActivityResult and uploaded by prosesUploadFoto. The chain order matters, because category
 * selection and saving both index jenisTokoList by spinner position.
 */
package app.welritix.com.activity.profil.edit

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.lifecycle.Observer

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.location.LocationSelectActivity
import app.welritix.com.model.EditAkunResponse
import app.welritix.com.model.JenisTokoResponse
import app.welritix.com.model.ProfileDetailResponse
import app.welritix.com.utils.PickerImageEngine
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils

import com.chibatching.kotpref.livedata.asLiveData
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import kotlinx.android.synthetic.main.activity_profile_edit.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileEditActivity : BaseActivity() {
    /**
     * Holds the label text returned by LocationSelectActivity; onActivityResult writes it and only
     * the location label shows it.
     */
    private var storeLocation: String? = ""

    /**
     * Kept in the same order as the spinner adapter's items, so a spinner position indexes it
     * directly in prosesProfile and attemptSaveProfile.
     */
    private var jenisTokoList = mutableListOf<JenisTokoResponse.Data.Category>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        Utils.setToolbar(this)

        // The permission request is not awaited; initSpinner starts loading data whatever the
        // permission outcome.
        requestMultiplePermissions()

        initSpinner()
    }

    private fun requestMultiplePermissions() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                    }

                    // Only a permanent denial opens the settings dialog; an ordinary denial, or
                    // full grant, shows nothing.
                    if (report.isAnyPermissionPermanentlyDenied) {
                        openSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    // Goes straight on to the system prompt without showing any rationale of its
                    // own.
                    token.continuePermissionRequest()
                }
            })
            .withErrorListener { Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT).show() }
            .onSameThread()
            .check()
    }

    fun openSettingsDialog() {
        okDialog.showDialog("This app require permission to use awesome feature. Grant them in app settings.", "Buka Pengaturan", View.OnClickListener {
            okDialog.hideDialog()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            // Request code 101 has no branch in onActivityResult, so returning from settings
            // changes nothing on this screen.
            startActivityForResult(intent, 101)
        })
    }

    //Initialize
    fun initProfileDetail() {
        // Progress was switched on by initSpinner and left on for a category status of 200, so
        // this callback is what hides it on that path. The status checked inside is the body's own
        // field, separate from the HTTP code: 200 fills the form, 403 calls refreshToken, anything
        // else shows the message if there is one.
        repoApiServices.getTokoDetail(token = "Bearer " + userData.apiToken).enqueue(object : Callback<ProfileDetailResponse> {
            override fun onResponse(call: Call<ProfileDetailResponse>, response: Response<ProfileDetailResponse>) {
                showProgress(false)
                if (response.isSuccessful) {
                    if (response.isSuccessful) {
                        response.body()?.apply {
                            if (this.status == 200) {
                                prosesProfile(this)
                                saveDetailToko(this)
                            } else if (this.status == 403) {
                                refreshToken()
                            } else if (this.message != null) {
                                showToast(this.message)
                            }
                        }
                    }
                } else {
                    // Non-2xx HTTP responses are handed over by code and the body is not read.
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<ProfileDetailResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.message)
            }
        })
    }

    /**
     * The form is filled from userData after saveDetailToko receives the response, rather than
     * from the response argument itself.
     */
    fun prosesProfile(profileDetailResponse: ProfileDetailResponse) {
        //save data
        saveDetailToko(profileDetailResponse)
        with(userData) {
            // The observer is bound to this activity's lifecycle and reacts to the stored photo
            // URL. An empty URL skips loading, and a failed load shows ico_toko.
            asLiveData(userData::urlFotoToko).observe(this@ProfileEditActivity, Observer {
                if (userData.urlFotoToko.isNotEmpty()) {
                    Picasso.get().load(it)
                        .error(R.drawable.ico_toko)
                        .into(img_profile)
                }
            })

            profile_edit_input_fullname.setText(namaPemilikToko)
            profile_edit_input_phone.setText(nomorPonsel)
            profile_edit_input_store_name.setText(namaToko)
            profile_edit_input_store_address.setText(lokasiTokoAddress)
            profile_edit_input_store_location_selected.text = lokasiTokoName.toString()

            // attemptSaveProfile sends latitude, longitude and name from registerData, so these
            // seed it with the saved values. lokasiTokoPlaceId is not set here, so whatever
            // registerData already holds is sent.
            with(registerData) {
                lokasiTokoLat = userData.lokasiTokoLatitude
                lokasiTokoLong = userData.lokasiTokoLongitude
                lokasiTokoName = userData.lokasiTokoName
                lokasiTokoAlamat = userData.lokasiTokoAddress
            }

            // A linear scan over the category ids. For example, with ids [3, 5, 7] and idJenisToko
            // 5, position 1 is selected. If nothing matches, the spinner keeps its current
            // position.
            jenisTokoList.forEachIndexed { index, category ->
                if (idJenisToko == category.id) {
                    profile_edit_input_store_category.setSelection(index)
                }
            }
        }

        // Handlers are attached only once the detail has loaded, so nothing is clickable before
        // then. A reload calls setOnClickListener again, which replaces each handler rather than
        // adding another.
        profile_edit_input_store_photo.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("SelectPhoto"))
            selectPhoto()
        }

        profile_edit_input_store_location_selected.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("SelectLocation"))
            selectLocation()
        }

        profile_edit_link_change_password.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("ChangePassword"))
            showChangePassword()
        }

        profile_edit_button.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("SubmitEditProfile"))
            attemptSaveProfile()
        }

        mFirebaseAnalytics.logEvent("EditProfile", Utils.createBundle("EditProfile"))
    }

    /**
     * The address comes from the text field, but the location name and coordinates come from
     * registerData. The category id is looked up in jenisTokoList at the spinner's selected
     * position.
     */
    fun attemptSaveProfile() {
        repoApiServices.postEditAkun(
            token = "Bearer " + userData.apiToken,
            nama_toko = profile_edit_input_store_name.text.toString(),
            nama_pemilik_toko = profile_edit_input_fullname.text.toString(),
            id_jenis_toko = jenisTokoList[profile_edit_input_store_category.selectedItemPosition].id.toString(),
            lokasi_toko_latitude = registerData.lokasiTokoLat,
            lokasi_toko_longitude = registerData.lokasiTokoLong,
            lokasi_toko_name = registerData.lokasiTokoName,
            lokasi_toko_address = profile_edit_input_store_address.text.toString(),
            lokasi_toko_place_id = registerData.lokasiTokoPlaceId
        ).enqueue(object : Callback<EditAkunResponse> {
            override fun onResponse(call: Call<EditAkunResponse>, response: Response<EditAkunResponse>) {
                showProgress(false)
                if (response.isSuccessful) {
                    // On body status 200 the detail is fetched again, so the form and the stored
                    // values reflect what the server saved.
                    if (response.body()?.status == 200) {
                        showToast(response.body()?.message)
                        initProfileDetail()
                    } else if (response.body()?.status == 403) {
                        refreshToken()
                    } else {
                        showToast(response.body()?.message)
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<EditAkunResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.localizedMessage)
            }
        })
    }

    private fun showChangePassword() {
        startActivity(Intent(this, ChangePasswordActivity::class.java))
    }

    //Spinner
    private fun initSpinner() {
        // This indicator covers both the category call and the chained detail call.
        showProgress(true)
        repoApiServices.getJenisToko().enqueue(object : Callback<JenisTokoResponse> {
            override fun onResponse(call: Call<JenisTokoResponse>, response: Response<JenisTokoResponse>) {
                // Hides progress only when the body status isn't 200, including a null body. On
                // 200 the chained initProfileDetail hides it instead.
                if (response.body()?.status != 200) showProgress(false)
                if (response.isSuccessful) {
                    response.body()?.apply {
                        if (this.status == 200) {
                            prosesSpinner(this)
                        } else if (this.message != null) {
                            showToast(this.message)
                        }
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }

            }

            override fun onFailure(call: Call<JenisTokoResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.localizedMessage)
            }
        })
    }

    //Proses Spinner
    fun prosesSpinner(jenisTokoResponse: JenisTokoResponse) {
        // The adapter shows each category through its toString, and the rows appear in the
        // response's order.
        val adapter = ArrayAdapter<JenisTokoResponse.Data.Category>(this, android.R.layout.simple_spinner_item, jenisTokoResponse.data?.category)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        profile_edit_input_store_category.adapter = adapter

        if (jenisTokoList.isNotEmpty()) {
            // Cleared before refilling, so repeated loads do not append duplicates and positions
            // stay aligned with the adapter.
            jenisTokoList.clear()
        }
        jenisTokoResponse.data?.category?.forEach {
            // A null element in the category list throws here and stops the chain before
            // initProfileDetail.
            jenisTokoList.add(it!!)
        }

        // The detail loads only after the category list is filled, so prosesProfile can match
        // idJenisToko to a position.
        initProfileDetail()
    }

    //Photo
    private val REQUEST_CODE = 2129
    /**
     * Holds the picker result; prosesUploadFoto uploads only the first entry.
     */
    var mSelected: MutableList<Uri> = mutableListOf()

    private fun selectPhoto() {
        // Opens a single-image picker limited to images and locked to portrait; the choice returns
        // to onActivityResult under REQUEST_CODE.
        Matisse.from(this@ProfileEditActivity)
            .choose(MimeType.ofImage())
            .maxSelectable(1)
            .maxOriginalSize(1)
            .showSingleMediaType(true)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(PickerImageEngine())
            .forResult(REQUEST_CODE)
    }

    private fun selectLocation() {
        // The chosen location comes back to onActivityResult under LOCATION_SET_REQUEST.
        startActivityForResult(Intent(this, LocationSelectActivity::class.java), Konstanta.LOCATION_SET_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data is ignored for every request code, even when resultCode is
        // RESULT_OK.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    mSelected = Matisse.obtainResult(data)
                    if (mSelected.isNotEmpty()) {
                        val fileSize = Utils.getSizeFile(mSelected[0], this@ProfileEditActivity)
                        // Sizes above 1000, or an unknown size, are rejected, and the toast says
                        // the limit is 1MB. The selection is cleared, so prosesUploadFoto only runs
                        // for an accepted file.
                        if (fileSize == null || fileSize > 1000) {
                            showToast("File tidak boleh lebih dari 1MB.")
                            mSelected.clear()
                        } else {
                            val file = File(Utils.getPath(mSelected[0], this))
                            // The preview is set from the local file before the upload starts, so
                            // it stays on screen even if the upload fails.
                            Picasso.get().load(file).into(img_profile)
                            // The photo is sent right away, on its own request, apart from the
                            // save button.
                            prosesUploadFoto()
                        }
                    }
                }
            }
            Konstanta.LOCATION_SET_REQUEST -> {
                if (resultCode == RESULT_OK) {
                    // Only the label changes. A missing extra blanks the label rather than keeping
                    // the old text.
                    storeLocation = data.getStringExtra("location_result")
                    if (storeLocation != null) {
                        profile_edit_input_store_location_selected.text = storeLocation
                    } else {
                        profile_edit_input_store_location_selected.text = ""
                    }
                }
            }
        }
    }

    //Upload Foto
    fun prosesUploadFoto() {
        showProgress(true)
        // The file path is resolved from the content URI, and the MIME type comes from the content
        // resolver for that same URI.
        val file = File(Utils.getPath(mSelected[0], this@ProfileEditActivity))
        val photoBody = RequestBody.create(MediaType.parse(contentResolver.getType(mSelected[0])), file)

        val editFoto = MultipartBody.Part.createFormData("foto_toko", file.name, photoBody)
        // Only the token and the photo part, under the form field "foto_toko", go to the same edit
        // endpoint used for the form.
        repoApiServices.postEditAkun(token = "Bearer " + userData.apiToken, foto_toko = editFoto).enqueue(object : Callback<EditAkunResponse> {
            override fun onResponse(call: Call<EditAkunResponse>, response: Response<EditAkunResponse>) {
                showProgress(false)
                // The body status is not checked, so any message is shown whatever the outcome; an
                // HTTP error with no body shows nothing.
                response.body()?.apply {
                    if (this.message != null) {
                        showToast(this.message)
                    }
                }
            }

            override fun onFailure(call: Call<EditAkunResponse>, t: Throwable) {
                showProgress(false)
                showToast(t.localizedMessage)
            }
        })
    }
}
