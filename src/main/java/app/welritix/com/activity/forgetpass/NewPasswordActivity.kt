/*
 * Lets the user set a new password: two fields are checked locally, then the otp and nomorPonsel
 * from forgetPassData are posted with the new password through repoApiServices, and success leads
 * to the login screen. The keyboard action and the button both run attemptSetPassword. It first
 * calls resetError, so each attempt starts with no error styling, and then setError marks at most
 * one field.
 */
package app.welritix.com.activity.forgetpass

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.login.LoginActivity
import app.welritix.com.model.ResetPassResponse
import app.welritix.com.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewPasswordActivity : BaseActivity() {
    private lateinit var inputPassword: EditText
    private lateinit var inputPasswordRepeat: EditText
    private lateinit var errorPassword: TextView
    private lateinit var errorPasswordRepeat: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)
        Utils.setToolbar(this@NewPasswordActivity)

        inputPassword = findViewById(R.id.new_password_input)
        inputPasswordRepeat = findViewById(R.id.new_password_input_repeat)

        // IME_NULL covers a hardware Enter key; returning true consumes the event so the keyboard
        // does not act on it further.
        inputPasswordRepeat.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptSetPassword()
                return@setOnEditorActionListener true
            }
            false
        }

        findViewById<Button>(R.id.new_password_button).setOnClickListener {
            attemptSetPassword()
            mFirebaseAnalytics.logEvent("click_action",
                    Utils.createActionBundle("SetPasswordButton"))
        }

        errorPassword = findViewById(R.id.new_password_error)
        errorPasswordRepeat = findViewById(R.id.new_password_error_repeat)

        mFirebaseAnalytics.logEvent("NewPassword", Utils.createBundle("NewPassword"))
    }

    private fun attemptSetPassword() {
        // Clears styling from the previous attempt; without it an error shown earlier would stay
        // after the input is corrected.
        resetError()
        var cancel = false
        var focusView: View? = null

        val password = inputPassword.text.toString()
        val repeat = inputPasswordRepeat.text.toString()

        // The repeat field is only checked once the first password passes; for example "abc"
        // (three characters) stops here.
        if (!isPasswordValid(password)) {
            // Because setError uses else-if, passing true for both only marks the first field.
            setError(true, true)
            focusView = inputPassword
            cancel = true
        } else if (!isPasswordValid(repeat) || password != repeat) {
            setError(false, true)
            focusView = inputPasswordRepeat

            if (isPasswordValid(repeat)) {
                errorPasswordRepeat.setText(R.string.error_password_not_match)
            } else {
                errorPasswordRepeat.setText(R.string.error_insert)
            }

            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            showProgress(true)
            // The first parameter keeps its default value
            repoApiServices.postResetPass(otp = forgetPassData.otp, nomor_ponsel = forgetPassData.nomorPonsel, kata_sandi = password)
                    .enqueue(object : Callback<ResetPassResponse> {
                        override fun onResponse(call: Call<ResetPassResponse>, response: Response<ResetPassResponse>) {
                            showProgress(false)
                            if (response.isSuccessful) {
                                // An HTTP success can still carry a failure status in the body; a
                                // null body also falls to the else branch, and its toast then gets
                                // a null message.
                                if (response.body()?.status == 200) {
                                    okDialog.showDialog(R.string.new_password_success, R.string.btn_login, View.OnClickListener {
                                        gotoLogin()
                                    })
                                } else {
                                    setError(true, true)
                                    inputPassword.requestFocus()
                                    showToast(response.body()?.message)
                                }
                            } else {
                                // Non-2xx HTTP codes are passed to the shared handler in
                                // BaseActivity.
                                catchErrorRetrofit(response.code())
                            }
                        }

                        // Runs when no response arrives (network or conversion error), so only the
                        // throwable's message can be shown.
                        override fun onFailure(call: Call<ResetPassResponse>, t: Throwable) {
                            showProgress(false)
                            showToast(t.message)
                        }
                    })
        }
    }

    /**
     * Needs at least four characters; an empty string fails.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 3
    }

    private fun resetError() {
        inputPassword.setBackgroundResource(R.drawable.edittext_rounded_border)
        inputPasswordRepeat.setBackgroundResource(R.drawable.edittext_rounded_border)
        errorPassword.visibility = View.GONE
        errorPasswordRepeat.visibility = View.GONE
    }

    /**
     * The first flag wins; if both are false nothing changes.
     */
    fun setError(isPassword: Boolean, isPasswordRepeat: Boolean) {
        if (isPassword) {
            inputPassword.setBackgroundResource(R.drawable.edittext_rounded_error)
            errorPassword.visibility = View.VISIBLE
        } else if (isPasswordRepeat) {
            inputPasswordRepeat.setBackgroundResource(R.drawable.edittext_rounded_error)
            errorPasswordRepeat.visibility = View.VISIBLE
        }
    }

    override fun gotoLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task, removing the
        // activities above it rather than creating a new instance; finish then drops this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }
}
