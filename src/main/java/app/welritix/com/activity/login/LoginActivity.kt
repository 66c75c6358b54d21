/*
 * Signs a user in by phone and password. The login button and the keyboard's done action both call
 * attemptLogin, which checks field lengths locally before posting the credentials and the stored
 * Firebase token. A status-200 reply marks the user logged in, saves the reply, requests store
 * detail and opens MainActivity; other replies toast their message. Errors are shown by swapping
 * field backgrounds and toggling three labels, which are cleared again at each attempt.
 */
package app.welritix.com.activity.login

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.forgetpass.ForgetPasswordActivity
import app.welritix.com.activity.main.MainActivity
import app.welritix.com.activity.register.RegisterActivity
import app.welritix.com.model.LoginResponse
import app.welritix.com.model.ProfileDetailResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import android.content.Intent

import kotlinx.android.synthetic.main.activity_login.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        Utils.setToolbar(this)

        // Done and IME_NULL (sent for a hardware Enter key) both submit; returning true consumes
        // the event, while false leaves other actions to the default handling.
        val loginOnDone = TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        }

        login_input_phone.setOnEditorActionListener(loginOnDone)
        login_input_password.setOnEditorActionListener(loginOnDone)

        login_button.setOnClickListener{
            attemptLogin()
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("LoginButton"))
        }

        login_hint_register_here.isClickable = true
        login_hint_forget_password.isClickable = true

        login_hint_register_here.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RegisterButton"))
            gotoRegister()
        }

        login_hint_forget_password.setOnClickListener{
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("LupaPasswordButton"))
            gotoForgetPassword()
        }

        // Runs on each keyboard show or hide; nothing scrolls on hide, or when neither input has
        // focus.
        KeyboardVisibilityEvent.setEventListener(this) { isOpen ->
            if (isOpen && login_input_phone.hasFocus()) {
                val lastChild = login_form.getChildAt(login_form.childCount - 1)
                // Distance that brings the last child's bottom edge plus bottom padding to the
                // visible bottom, e.g. 1200 + 40 - (100 + 800) = 340 pixels down; a negative
                // result scrolls up.
                val bottom = lastChild.bottom + login_form.paddingBottom - (login_form.scrollY + login_form.height)

                login_form.smoothScrollBy(0, bottom)
            }

            if (isOpen && login_input_password.hasFocus()) {
                val lastChild = login_form.getChildAt(login_form.childCount - 1)
                val bottom = lastChild.bottom + login_form.paddingBottom - (login_form.scrollY + login_form.height)

                login_form.smoothScrollBy(0, bottom)
            }
        }

        mFirebaseAnalytics.logEvent("Login", Utils.createBundle("Login"))
    }


    /**
     * Clears old error state first, then validates; a failing check focuses its field and sends
     * nothing, otherwise the spinner is shown and the request starts.
     */
    private fun attemptLogin(){
        resetError()

        val userPhone = login_input_phone.text.toString()
        val userPw = login_input_password.text.toString()

        var focusView: View? = null
        var cancel = false

        // Phone is checked first, so with both fields invalid only the phone error appears until
        // it is fixed.
        if(!isPhoneValid(userPhone)){
            setError(true, false)
            focusView = login_input_phone
            cancel = true
        }else if(!isPasswordValid(userPw)){
            setError(false, true)
            focusView = login_input_password
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        }else{
            showProgress(true)

            prosesLogin(userPhone, userPw)
        }
    }


    private fun prosesLogin(phone: String, password: String){
        // The call is asynchronous; attemptLogin returns at once, and the callbacks below hide the
        // spinner on every outcome.
        repoApiServices.postLogin(nomorPonsel = phone, kataSandi = password, firebase_token = userData.firebaseToken).enqueue(object :
            Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                showProgress(false)

                if (response.isSuccessful){
                    val loginResponse = response.body()
                    // The body may be null; then status is null, the else branch runs and, with no
                    // message, nothing is shown.
                    loginResponse.let {
                        when (loginResponse?.status) {
                            200 -> {
                                // saveLoginData runs before getDetailStore, which builds its
                                // Bearer header from userData.apiToken; gotoHome follows right
                                // after the detail request is enqueued, without waiting for its
                                // reply.
                                userData.loggedIn = true
                                saveLoginData(loginResponse)
                                getDetailStore()
                                gotoHome()
                            }
                            else -> {
                                loginResponse?.message?.let {
                                    showToast(it)
                                }
                            }
                        }
                    }
                }else{
                    // HTTP errors go to the shared handler with only the status code; the body is
                    // not read.
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<LoginResponse>, error: Throwable) {
                showProgress(false)

                // A transport failure marks both fields and shows the combined login error rather
                // than the per-field labels.
                setError(true, true)
                login_input_phone.requestFocus()
                showToast(error.localizedMessage)
            }
        })
    }

    /**
     * Saves the store profile through saveDetailToko on status 200, using the saved API token;
     * other outcomes toast a message or go to catchErrorRetrofit.
     */
    fun getDetailStore(){
        repoApiServices.getTokoDetail(token = "Bearer ${userData.apiToken}").enqueue(object :
            Callback<ProfileDetailResponse> {
            override fun onResponse(call: Call<ProfileDetailResponse>, response: Response<ProfileDetailResponse>
            ) {
                showProgress(false)

                if (response.isSuccessful){
                    val detailResponse = response.body()
                    detailResponse.let {
                        when (detailResponse?.status) {
                            200 -> {

                                saveDetailToko(detailResponse)

                            }
                            else -> {
                                detailResponse?.message?.let {
                                    showToast(it)
                                }
                            }
                        }
                    }
                }else{
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<ProfileDetailResponse>, error: Throwable) {
                showProgress(false)

                showToast(error.localizedMessage)
            }
        })
    }


    /**
     * Checks length only: at least 10 characters, e.g. 0812345678 passes and 081234567 fails; the
     * content is not checked.
     */
    private fun isPhoneValid(phone: String): Boolean {
        return phone.length > 9
    }

    /**
     * Accepts four or more characters.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 3
    }

    /**
     * Restores normal borders and hides all three error labels, so no state from a previous
     * attempt remains.
     */
    private fun resetError(){
        login_input_phone.setBackgroundResource(R.drawable.edittext_rounded_border)
        login_input_password.setBackgroundResource(R.drawable.edittext_rounded_border)

        login_error_phone.gone()
        login_error_password.gone()
        login_error_login.gone()
    }

    /**
     * When both flags are set, the combined label is shown instead of the two field labels; when
     * both are false, nothing changes.
     */
    private fun setError(phoneError: Boolean, passwordError: Boolean){
        if(phoneError && passwordError){
            login_input_phone.setBackgroundResource(R.drawable.edittext_rounded_error)
            login_input_password.setBackgroundResource(R.drawable.edittext_rounded_error)

            login_error_login.visible()
        }else if(phoneError){
            login_input_phone.setBackgroundResource(R.drawable.edittext_rounded_error)

            login_error_phone.visible()
        }else if(passwordError){
            login_input_password.setBackgroundResource(R.drawable.edittext_rounded_error)

            login_error_password.visible()
        }
    }

    private fun gotoRegister() {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    private fun gotoForgetPassword() {
        startActivity(Intent(this, ForgetPasswordActivity::class.java))
    }

    private fun gotoHome() {
        MainActivity.clearStack()

        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK starts MainActivity as the root of a new task, removing this
        // screen and anything below it, so Back does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
        finish()
    }
}
