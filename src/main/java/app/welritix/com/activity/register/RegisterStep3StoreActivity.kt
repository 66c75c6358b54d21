/*
 * Runs the last step of store registration. It collects the owner name, an optional photo, a
 * location, a category and terms acceptance, checks them, and posts them with the data held in
 * registerData as one multipart request. onCreate binds the views into the parallel inputs and
 * errors lists, starts loading categories into the spinner and jenisTokoList, and asks for
 * permissions. The photo and location come back through onActivityResult into mSelected and
 * storeLocation, which attemptRegisterStep3 checks before prosesRegistrasi sends anything. When
 * the reply has status 200, the login data is saved, the user is marked logged in, a store-detail
 * fetch is queued, and the success screen replaces this one.
 */
package app.welritix.com.activity.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.location.LocationSelectActivity
import app.welritix.com.activity.profil.sk.TermsActivity
import app.welritix.com.model.JenisTokoResponse
import app.welritix.com.model.LoginResponse
import app.welritix.com.model.ProfileDetailResponse
import app.welritix.com.utils.PickerImageEngine
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterStep3StoreActivity : BaseActivity() {

    private lateinit var inputStoreOwner: EditText
    private lateinit var inputStorePhoto: ImageView
    private lateinit var inputStoreLocation: View
    private lateinit var inputStoreCategory: Spinner
    private lateinit var inputTerms: CheckBox
    private lateinit var inputSubscribe: CheckBox
    private lateinit var registerLinkTerms: TextView

    private lateinit var errorStoreOwner: TextView
    private lateinit var errorStorePhoto: TextView
    private lateinit var errorStoreLocation: TextView
    private lateinit var errorStoreCategory: TextView
    private lateinit var errorTerms: TextView

    /**
     * storeCategory holds the chosen category id as a string and is recomputed on each submit.
     * storeLocation holds the text returned by the location picker. An empty value in either one
     * fails validation.
     */
    private var storeCategory = ""
    private var storeLocation = ""

    /**
     * Both lists are filled once in onCreate. resetError walks them to clear the error state,
     * while setError picks its views by a when, so the order in these lists does not matter.
     */
    private val inputs = ArrayList<View>()
    private val errors = ArrayList<TextView>()

    /**
     * Holds the same items in the same order as the spinner adapter, so a spinner position can
     * index straight into this list.
     */
    private var jenisTokoList: MutableList<JenisTokoResponse.Data.Category> = mutableListOf()

    /**
     * Tags the photo picker result in onActivityResult. mSelected holds the picked URIs; only the
     * first is used, and an empty list means no photo is sent.
     */
    private val REQUEST_CODE = 212
    var mSelected: MutableList<Uri> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_step3_store)

        Utils.setToolbar(this, false)

        // The spinner is bound before initSpinner starts the request because the response callback
        // sets this view's adapter.
        inputStoreCategory = findViewById(R.id.register_input_store_category)
        initSpinner()
        inputStoreOwner = findViewById(R.id.register_input_store_owner)
        inputStorePhoto = findViewById(R.id.register_input_store_photo)
        inputStoreLocation = findViewById(R.id.register_input_store_location)
        inputTerms = findViewById(R.id.register_input_terms)
        inputSubscribe = findViewById(R.id.register_input_subscribe)

        inputs.add(inputStoreOwner)
        inputs.add(inputStorePhoto)
        inputs.add(inputStoreLocation)
        inputs.add(inputStoreCategory)
        inputs.add(inputTerms)

        inputStorePhoto.setOnClickListener {
            selectPhoto()
        }

        inputStoreLocation.setOnClickListener {
            selectLocation()
        }

        findViewById<View>(R.id.register_input_store_location_edit).setOnClickListener {
            selectLocation()
        }

        registerLinkTerms = findViewById(R.id.register_link_terms)
        registerLinkTerms.text = Utils.substrColor(this, registerLinkTerms.text.toString(), "syarat & ketentuan", R.color.textSubtitle)

        registerLinkTerms.setOnClickListener {
            gotoTerms()
        }

        errorStoreOwner = findViewById(R.id.register_error_store_owner)
        errorStorePhoto = findViewById(R.id.register_error_store_photo)
        errorStoreLocation = findViewById(R.id.register_error_store_location)
        errorStoreCategory = findViewById(R.id.register_error_store_category)
        errorTerms = findViewById(R.id.register_error_terms)

        errors.add(errorStoreOwner)
        errors.add(errorStorePhoto)
        errors.add(errorStoreLocation)
        errors.add(errorStoreCategory)
        errors.add(errorTerms)

        findViewById<Button>(R.id.activity_register_step3_submit).setOnClickListener {
            attemptRegisterStep3()
        }

        // Permissions are requested again on every onCreate. initForm only fills read-only labels,
        // so its position here does not matter.
        requestMultiplePermissions()
        initForm()

        mFirebaseAnalytics.logEvent("RegisterStep3", Utils.createBundle("Register"))
    }

    /**
     * Asks for storage and location permissions through Dexter. A permanently denied permission
     * leads to openSettingsDialog, a rationale request simply lets the system prompt go on, and a
     * Dexter error shows a toast.
     */
    private fun requestMultiplePermissions() {
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                report.areAllPermissionsGranted()
                if (report.isAnyPermissionPermanentlyDenied) {
                    // show alert dialog navigating to Settings
                    openSettingsDialog()
                }
            }

            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                // Continuing without a custom rationale lets the system permission dialog appear
                // again.
                token.continuePermissionRequest()
            }
        }).withErrorListener(object: PermissionRequestErrorListener {
            override fun onError(error: DexterError?) {
                Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT).show()
            }
        })
                .onSameThread()
                .check()
    }

    /**
     * Opens this app's details page in system settings through a package URI. onActivityResult has
     * no branch for request code 101, so coming back from settings changes nothing on this screen.
     */
    fun openSettingsDialog() {
        okDialog.showDialog("This app require permission to use awesome feature. Grant them in app settings.", "Buka Pengaturan", View.OnClickListener {
            okDialog.hideDialog()
            val intentPengaturan = Intent()
            intentPengaturan.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intentPengaturan.data = uri
            startActivityForResult(intentPengaturan, 101)
        })
    }

    /**
     * Fetches the store categories. A reply with status 200 goes to prosesSpinner, any other
     * status shows the server message if there is one, an HTTP error goes to catchErrorRetrofit,
     * and a network failure shows a toast. If loading fails, the spinner stays empty and
     * submitting reports a category error.
     */
    fun initSpinner() {
        repoApiServices.getJenisToko()
                .enqueue(object : Callback<JenisTokoResponse> {
                    override fun onResponse(call: Call<JenisTokoResponse>, response: Response<JenisTokoResponse>) {
                        showProgress(false)
                        if (response.isSuccessful) {
                            if (response.body()?.status == 200) {
                                prosesSpinner(response.body()!!)
                            } else {
                                response.body()?.message?.let { showToast(it) }
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<JenisTokoResponse>, t: Throwable) {
                        showProgress(false)
                        showToast(t.message)
                    }
                })
    }

    /**
     * The adapter is built directly from the response list, so each row shows that item's
     * toString. A null category list, or a null element in it, throws here because of the !!
     * operators.
     */
    fun prosesSpinner(jenisTokoResponse: JenisTokoResponse) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, jenisTokoResponse.data?.category!!)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        inputStoreCategory.adapter = adapter

        // Clearing first stops a repeated load from appending a second copy and shifting positions
        // out of step with the adapter.
        if (jenisTokoList.isNotEmpty()) {
            jenisTokoList.clear()
        }
        // The map is used only for its side effect; items are appended in list order, which keeps
        // the indexes aligned with the adapter.
        jenisTokoResponse.data?.category?.map { jenisTokoList.add(it!!) }

        // Selecting the first item means that whenever at least one category has loaded, the
        // category check passes by default.
        inputStoreCategory.setSelection(0)
    }

    fun initForm() {
        val textStoreName = findViewById<TextView>(R.id.register_text_store_name)
        textStoreName.text = registerData.namaToko

        val textPhone = findViewById<TextView>(R.id.register_text_phone)
        textPhone.text = registerData.nomorPonsel
    }

    /**
     * Clears the old errors, then checks every field instead of stopping at the first failure, so
     * all invalid fields get marked. Each setError call requests focus. For example, with the
     * owner empty and terms unchecked, focus ends on the terms checkbox, the last one checked.
     */
    private fun attemptRegisterStep3() {
        resetError()

        // no selection (e.g. the category list failed to load) leaves the category empty
        storeCategory = jenisTokoList.getOrNull(inputStoreCategory.selectedItemPosition)?.let { it.id.toString() } ?: ""

        var error = false

        // isEmpty is used, so an owner name made only of spaces counts as filled in.
        if (inputStoreOwner.text.toString().isEmpty()) {
            setError(ERROR_CODE.STORE_OWNER)
            error = true
        }
        // storeLocation stays empty until the location picker returns a result.
        if (storeLocation.isEmpty()) {
            setError(ERROR_CODE.STORE_LOCATION)
            error = true
        }
        if (storeCategory.isEmpty()) {
            setError(ERROR_CODE.STORE_CATEGORY)
            error = true
        }
        if (!inputTerms.isChecked) {
            setError(ERROR_CODE.TERMS)
            error = true
        }

        if (!error) {
            // The progress indicator turned on here is turned off by the registration or
            // store-detail callbacks.
            showProgress(true)
            prosesRegistrasi()
        }
    }

    /**
     * Wraps each field as a form part. The account fields come from registerData, and the owner,
     * category and newsletter flag come from this screen. The category is read again at the
     * spinner position; validation has already required that position to exist in jenisTokoList,
     * so the index is in range.
     */
    fun prosesRegistrasi() {
        val reqOtp = RequestBody.create(MultipartBody.FORM, registerData.otp)
        val reqLeverEdgeCode = RequestBody.create(MultipartBody.FORM, registerData.leverEdgeCode)
        val reqNamaToko = RequestBody.create(MultipartBody.FORM, registerData.namaToko)
        val reqNumber = RequestBody.create(MultipartBody.FORM, registerData.nomorPonsel)
        val reqPass = RequestBody.create(MultipartBody.FORM, registerData.kataSandi)
        val reqStoreOwner = RequestBody.create(MultipartBody.FORM, inputStoreOwner.text.toString())
        val reqStoreCategory = RequestBody.create(MultipartBody.FORM, jenisTokoList[inputStoreCategory.selectedItemPosition].id.toString())
        val reqStoreLocationLat = RequestBody.create(MultipartBody.FORM, registerData.lokasiTokoLat)
        val reqStoreLocationLong = RequestBody.create(MultipartBody.FORM, registerData.lokasiTokoLong)
        val reqStoreLocationName = RequestBody.create(MultipartBody.FORM, registerData.lokasiTokoName)
        val reqStoreLocationAddress = RequestBody.create(MultipartBody.FORM, registerData.lokasiTokoAlamat)
        val reqStoreLocationPlaceId = RequestBody.create(MultipartBody.FORM, registerData.lokasiTokoPlaceId)
        val reqFirebaseToken = RequestBody.create(MultipartBody.FORM, userData.firebaseToken)
        // The newsletter flag is sent as the string "1" when the box is ticked and "0" when it is
        // not.
        val reqNewsLetter = RequestBody.create(MultipartBody.FORM, if(inputSubscribe.isChecked){"1"}else{"0"})

        // The two branches send the same text parts. This one also adds the first picked image as
        // the foto_toko part, using its resolved file path, the MIME type from the content
        // resolver, and the file's own name.
        if (mSelected.isNotEmpty()) {
            val file = File(Utils.getPath(mSelected[0], this))

            val mimeType = contentResolver.getType(mSelected[0])
            val reqImage = RequestBody.create(MediaType.parse(mimeType), file)
            val reqPart = MultipartBody.Part.createFormData("foto_toko", file.name, reqImage)

            repoApiServices.postRegister(
                    otp = reqOtp,
                    leveredge_code = reqLeverEdgeCode,
                    nama_toko = reqNamaToko,
                    nomor_ponsel = reqNumber,
                    kata_sandi = reqPass,
                    nama_pemilik_toko = reqStoreOwner,
                    id_jenis_toko = reqStoreCategory,
                    lokasi_toko_latitude = reqStoreLocationLat,
                    lokasi_toko_longitude = reqStoreLocationLong,
                    lokasi_toko_name = reqStoreLocationName,
                    lokasi_toko_address = reqStoreLocationAddress,
                    lokasi_toko_place_id = reqStoreLocationPlaceId,
                    subscribe = reqNewsLetter,
                    firebase_token = reqFirebaseToken,
                    foto_toko = reqPart
            ).enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // Progress stays on only for status 200, because getDetailStore hides it
                    // later. An HTTP 500 with no body gives a null status, which is not 200, so
                    // progress hides and catchErrorRetrofit(500) runs.
                    if (response.body()?.status != 200) showProgress(false)
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            // The non-null assertion holds because the status could only read as
                            // 200 if the body was not null.
                            saveLoginData(response.body()!!)

                            userData.loggedIn = true

                            // The detail request is only queued; the success screen opens at once
                            // without waiting for that callback.
                            getDetailStore()

                            gotoRegisterSuccess()
                        } else {
                            response.body()?.message?.let { showToast(it) }
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    showProgress(false)
                    showToast(t.localizedMessage)
                    t.printStackTrace()
                }
            })
        } else {
            // This is the path without a photo: the same call, with no foto_toko part.
            repoApiServices.postRegister(
                    otp = reqOtp,
                    leveredge_code = reqLeverEdgeCode,
                    nama_toko = reqNamaToko,
                    nomor_ponsel = reqNumber,
                    kata_sandi = reqPass,
                    nama_pemilik_toko = reqStoreOwner,
                    id_jenis_toko = reqStoreCategory,
                    lokasi_toko_latitude = reqStoreLocationLat,
                    lokasi_toko_longitude = reqStoreLocationLong,
                    lokasi_toko_name = reqStoreLocationName,
                    lokasi_toko_address = reqStoreLocationAddress,
                    lokasi_toko_place_id = reqStoreLocationPlaceId,
                    subscribe = reqNewsLetter,
                    firebase_token = reqFirebaseToken
            ).enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // This follows the same progress rule as the photo branch: progress stays on
                    // only for status 200, when getDetailStore hides it later.
                    if (response.body()?.status != 200) showProgress(false)
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            saveLoginData(response.body()!!)

                            userData.loggedIn = true

                            getDetailStore()

                            gotoRegisterSuccess()
                        } else {
                            response.body()?.message?.let { showToast(it) }
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    showProgress(false)
                    showToast(t.localizedMessage)
                }
            })
        }
    }

    /**
     * Sends userData.apiToken as a bearer token. It is called only after saveLoginData has run in
     * a successful registration callback. A reply with status 200 is passed to saveDetailToko.
     */
    fun getDetailStore() {
        repoApiServices.getTokoDetail(token = "Bearer ${userData.apiToken}")
                .enqueue(object : Callback<ProfileDetailResponse> {
                    override fun onResponse(call: Call<ProfileDetailResponse>, response: Response<ProfileDetailResponse>) {
                        showProgress(false)

                        if (response.isSuccessful) {
                            if (response.body()?.status == 200) {
                                saveDetailToko(response.body()!!)
                            } else {
                                response.body()?.message?.let { showToast(it) }
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<ProfileDetailResponse>, t: Throwable) {
                        showProgress(false)

                        showToast(t.message)
                    }
                })
    }

    private fun gotoRegisterSuccess() {
        startActivity(Intent(this, RegisterSuccessActivity::class.java))
        // Finishing this activity removes the form from the back stack, so going back from the
        // success screen does not return here.
        finish()
    }

    /**
     * Puts the normal rounded border on every input, then removes the checkbox's background
     * entirely, because a resource id of 0 clears it. After that, every error label is hidden.
     */
    private fun resetError() {
        for (v in inputs) {
            v.setBackgroundResource(R.drawable.edittext_rounded_border)
        }
        inputTerms.setBackgroundResource(0)

        for (v in errors) {
            v.visibility = View.GONE
        }
    }

    /**
     * An id with no matching enum entry gives null and is silently ignored.
     */
    private fun setError(errorId: Int) {
        ERROR_CODE.getErrorCode(errorId)?.let { setError(it) }
    }

    private fun setError(errorCode: ERROR_CODE) {
        setError(errorCode, 0)
    }

    /**
     * Maps the code to its input and label, marks the input with the error border, focuses it and
     * shows the label. A resid of 0 keeps the label's text from the layout; any other value
     * replaces it. Every caller in this class passes 0.
     */
    private fun setError(errorCode: ERROR_CODE, resid: Int) {
        val inputView: View?
        val errorView: TextView?

        when (errorCode) {
            ERROR_CODE.STORE_OWNER -> {
                inputView = inputStoreOwner
                errorView = errorStoreOwner
            }
            ERROR_CODE.STORE_PHOTO -> {
                inputView = inputStorePhoto
                errorView = errorStorePhoto
            }
            ERROR_CODE.STORE_LOCATION -> {
                inputView = inputStoreLocation
                errorView = errorStoreLocation
            }
            ERROR_CODE.STORE_CATEGORY -> {
                inputView = inputStoreCategory
                errorView = errorStoreCategory
            }
            ERROR_CODE.TERMS -> {
                inputView = inputTerms
                errorView = errorTerms
            }
            else -> {
                inputView = null
                errorView = null
            }
        }

        inputView?.setBackgroundResource(R.drawable.edittext_rounded_error)
        inputView?.requestFocus()

        errorView?.visibility = View.VISIBLE
        if (resid != 0) errorView?.setText(resid)
    }

    private fun gotoTerms() {
        startActivity(Intent(this, TermsActivity::class.java))
    }

    /**
     * Each constant carries a distinct id from 0 to 4, and the Cache uses these ids as keys.
     */
    enum class ERROR_CODE(val id: Int) {
        STORE_OWNER(0),
        STORE_PHOTO(1),
        STORE_LOCATION(2),
        STORE_CATEGORY(3),
        TERMS(4);

        companion object {
            fun getErrorCode(id: Int): ERROR_CODE? {
                // Returns null for any id outside 0 to 4.
                return Cache.CACHE[id]
            }
        }

        // lookup of error codes by id
        private object Cache {
            /**
             * Filled once, when Cache is first accessed, with one entry per constant keyed by its
             * id.
             */
            val CACHE = HashMap<Int, ERROR_CODE>()

            init {
                for (code in ERROR_CODE.values()) {
                    CACHE[code.id] = code
                }
            }
        }
    }

    /**
     * Opens the Matisse picker for images only, with a single selection and portrait orientation.
     * The result arrives in onActivityResult under REQUEST_CODE.
     */
    private fun selectPhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .maxOriginalSize(1)
                .showSingleMediaType(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(PickerImageEngine())
                .forResult(REQUEST_CODE)
    }

    /**
     * The location screen reports back under Konstanta.LOCATION_SET_REQUEST with the text in the
     * location_result extra.
     */
    private fun selectLocation() {
        Intent(this, LocationSelectActivity::class.java).also {
            startActivityForResult(it, Konstanta.LOCATION_SET_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result with no intent returns early, so the previous photo and location stay as they
        // were.
        if (data == null) {
            return
        }

        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The new pick replaces any earlier selection instead of adding to it.
                mSelected = Matisse.obtainResult(data)

                if (mSelected.isNotEmpty()) {
                    val uri = mSelected[0]
                    val size = Utils.getSizeFile(uri,this)
                    // A photo over the limit, or of unknown size, is dropped by clearing mSelected.
                    // prosesRegistrasi then takes the branch without a photo part.
                    if (size == null || size > 1*1000) {
                        showToast("File tidak boleh lebih dari 1MB.")
                        mSelected.clear()
                    } else {
                        val file = File(Utils.getPath(mSelected[0], this))
                        // A photo that passes the size check is previewed in the photo input
                        // itself.
                        Picasso.get().load(file).into(inputStorePhoto)
                    }
                }
            }
        } else if (requestCode == Konstanta.LOCATION_SET_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The extra is asserted non-null, so a successful result without location_result
                // throws here.
                storeLocation = data.getStringExtra("location_result")!!

                // A non-blank location swaps the empty picker view for the selected-location
                // layout, whose edit control reopens the picker. A blank value switches back to
                // the empty picker view.
                if (storeLocation.isNotBlank()) {
                    val locationText = findViewById<TextView>(R.id.register_input_store_location_selected)
                    locationText.text = storeLocation

                    inputStoreLocation.visibility = View.GONE

                    val selectedLayout = findViewById<LinearLayout>(R.id.register_layout_selected_location)
                    selectedLayout.visibility = View.VISIBLE
                } else {
                    inputStoreLocation.visibility = View.VISIBLE

                    val selectedLayout = findViewById<LinearLayout>(R.id.register_layout_selected_location)
                    selectedLayout.visibility = View.GONE
                }
            }
        }
    }
}
