/*
 * Collects the store name, phone number and password (entered twice) for the second registration
 * step and checks them on the device before asking the server to verify the phone and password.
 * Both the keyboard's done action and the submit button run the same attempt, which clears old
 * error marks, flags empty fields, then compares the two passwords. Only when both checks pass
 * does it send the request. A status of 200 in the response body copies the fields into the shared
 * registration data and opens code verification. Other statuses decide which field is marked, and
 * the phone-registered error links to login.
 */
package app.welritix.com.activity.register

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.login.LoginActivity
import app.welritix.com.model.VerifikasiDaftarResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterStep2AccountActivity : BaseActivity() {

    /**
     * Each id doubles as the position of the matching field in the inputs and errors lists (0 to
     * 3), so the empty-field loop can pass a list index straight to setError; PHONE_REGISTERED (4)
     * has no list entry and is only set by name.
     */
    enum class ERROR_CODE(val id: Int) {
        STORE_NAME(0),
        PHONE(1),
        PASSWORD(2),
        PASSWORD_REPEAT(3),
        PHONE_REGISTERED(4);

        companion object {
            /**
             * Returns null for an id with no constant, such as 5, and the caller then does
             * nothing.
             */
            fun getErrorCode(id: Int): ERROR_CODE? {
                return Cache.CACHE[id]
            }
        }

        /**
         * Built on first use, mapping each id to its constant so lookups by id need no scan of
         * values().
         */
        private object Cache {
            val CACHE = HashMap<Int, ERROR_CODE>()

            init {
                ERROR_CODE.values().forEach { CACHE[it.id] = it }
            }
        }
    }

    /**
     * Filled in onCreate in the same order as the ERROR_CODE ids; adding a field means keeping
     * both orders in step.
     */
    private val inputs: ArrayList<EditText> = ArrayList()
    /**
     * Holds the four per-field error labels; the phone-registered label is kept out and handled on
     * its own.
     */
    private val errors: ArrayList<TextView> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_step2_account)
        Utils.setToolbar(this)

        inputs.add(findViewById(R.id.register_input_store_name))
        inputs.add(findViewById(R.id.register_input_phone))
        inputs.add(findViewById(R.id.register_input_password))
        inputs.add(findViewById(R.id.register_input_password_repeat))

        findViewById<EditText>(R.id.register_input_password_repeat).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    attemptRegisterStep2()
                    return true
                }

                return false
            }
        })

        findViewById<Button>(R.id.register_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RegisterStep2SubmitButton"))
                attemptRegisterStep2()
            }
        })

        errors.add(findViewById(R.id.register_error_store_name))
        errors.add(findViewById(R.id.register_error_phone))
        errors.add(findViewById(R.id.register_error_password))
        errors.add(findViewById(R.id.register_error_password_repeat))

        findViewById<TextView>(R.id.register_error_phone_registered).isClickable = true
        findViewById<TextView>(R.id.register_error_phone_registered).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("LoginButton"))
                gotoLogin()
            }
        })

        val errorText: String = resources.getString(R.string.register_error_phone_registered)
        // The string resource must contain this phrase, and 14 is its length, so the span covers
        // exactly the phrase and nothing after it.
        val iStart = errorText.indexOf("masuk di sini.")
        val iEnd = iStart + 14

        val ss = SpannableString(errorText)
        ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.textSubtitle)), iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(StyleSpan(Typeface.BOLD), iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.register_error_phone_registered).setText(ss)

        mFirebaseAnalytics.logEvent("RegisterStep2", Utils.createBundle("Register"))
    }

    private fun attemptRegisterStep2() {
        // Clears marks from the previous attempt first, so only the current problems stay visible.
        resetError()

        var isInputError = false

        // Every empty field is marked, not just the first; each mark calls requestFocus, so the
        // last empty field ends up focused.
        for ((index, input) in inputs.withIndex()) {
            if (input.text.toString().isEmpty()) {
                setError(index)
                isInputError = true
            }
        }

        // The passwords are compared only once all fields are filled, so an empty repeat field
        // shows the empty-field text rather than the mismatch text.
        if (!isInputError) {
            if (findViewById<EditText>(R.id.register_input_password_repeat).text.toString() != findViewById<EditText>(R.id.register_input_password).text.toString()) {
                setError(ERROR_CODE.PASSWORD_REPEAT, R.string.error_password_not_match)
                isInputError = true
            }
        }

        if (!isInputError) {
            showProgress(true)

            val phone = findViewById<EditText>(R.id.register_input_phone).text.toString()
            val password = findViewById<EditText>(R.id.register_input_password).text.toString()

            repoApiServices.postVerifyRegister(nomor_ponsel = phone, kata_sandi = password).enqueue(object : Callback<VerifikasiDaftarResponse> {
                override fun onResponse(call: Call<VerifikasiDaftarResponse>, response: Response<VerifikasiDaftarResponse>) {
                    showProgress(false)
                    if (response.isSuccessful) {
                        // Success is decided by the status in the response body, not only by the
                        // HTTP code; a missing body gives a null status and falls to the else
                        // branch.
                        if (response.body()?.status == 200) {
                            gotoCodeVerification()
                        } else {
                            showToast(response.body()?.message)

                            // Only 409 and 400 mark a field; any other status just shows the
                            // server message.
                            when (response.body()?.status) {
                                409 -> {
                                    setError(ERROR_CODE.PHONE_REGISTERED)
                                }
                                400 -> {
                                    setError(ERROR_CODE.PASSWORD)
                                }
                            }
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<VerifikasiDaftarResponse>, t: Throwable) {
                    showProgress(false)
                    showToast(t.message)
                }
            })
        }
    }

    private fun isPhoneValid(phone: String): Boolean {
        return phone.length > 9
    }

    /**
     * Puts back the text the mismatch path may have replaced, and hides the phone-registered
     * label, which is not in the errors list.
     */
    private fun resetError() {
        val drawable = R.drawable.edittext_rounded_border

        for (input in inputs) {
            input.setBackgroundResource(drawable)
        }

        for (error in errors) {
            error.gone()
        }

        findViewById<TextView>(R.id.register_error_password_repeat).setText(R.string.error_insert)
        findViewById<TextView>(R.id.register_error_phone_registered).gone()
    }

    private fun setError(errorId: Int) {
        val errorCode = ERROR_CODE.getErrorCode(errorId)
        errorCode?.let {
            setError(errorCode)
        }
    }

    private fun setError(errorCode: ERROR_CODE) {
        // A resource id of 0 means keep the label's current text, since Android never assigns 0 to
        // a resource.
        setError(errorCode, 0)
    }

    private fun setError(errorCode: ERROR_CODE, resError: Int) {
        var view: EditText? = null
        var error: TextView? = null

        when (errorCode) {
            ERROR_CODE.STORE_NAME -> {
                view = findViewById(R.id.register_input_store_name)
                error = findViewById(R.id.register_error_store_name)
            }
            ERROR_CODE.PHONE -> {
                view = findViewById(R.id.register_input_phone)
                error = findViewById(R.id.register_error_phone)
            }
            ERROR_CODE.PASSWORD -> {
                view = findViewById(R.id.register_input_password)
                error = findViewById(R.id.register_error_password)
            }
            ERROR_CODE.PASSWORD_REPEAT -> {
                view = findViewById(R.id.register_input_password_repeat)
                error = findViewById(R.id.register_error_password_repeat)
            }
            // Marks the phone input but shows the separate phone-registered label instead of the
            // empty-phone one.
            ERROR_CODE.PHONE_REGISTERED -> {
                view = findViewById(R.id.register_input_phone)
                error = findViewById(R.id.register_error_phone_registered)
            }
        }

        view?.let {
            it.setBackgroundResource(R.drawable.edittext_rounded_error)
            it.requestFocus()
        }

        error?.let {
            it.visibility = View.VISIBLE
            if (resError != 0) {
                it.setText(resError)
            }
        }
    }

    override fun gotoLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // Clears the activities above an existing login screen and reuses it instead of stacking a
        // new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    private fun gotoCodeVerification() {
        registerData.namaToko = findViewById<EditText>(R.id.register_input_store_name).text.toString()
        registerData.nomorPonsel = findViewById<EditText>(R.id.register_input_phone).text.toString()
        // Reads the repeat field, which equals the password field because this runs only after the
        // match check passed.
        registerData.kataSandi = findViewById<EditText>(R.id.register_input_password_repeat).text.toString()
        val intent = Intent(this, CodeVerificationActivity::class.java)
        intent.putExtra("TARGET", "REGISTER")
        intent.putExtra("NOMOR_PONSEL", registerData.nomorPonsel)
        startActivity(intent)
    }
}
