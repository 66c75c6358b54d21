/*
 * Verifies a one-time code sent to the number in nomorPonsel, and can ask the server to send the
 * code again. The code typed into the pin field goes to the verify call. On a status-200 reply it
 * is written to registerData or forgetPassData, depending on target, before the matching next
 * screen opens and this one closes. The resend call hides the resend views while it runs. On
 * success it starts a 30-second countdown in the resend link, and the activity cancels any running
 * countdown when it is destroyed.
 */
package app.welritix.com.activity.register

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.forgetpass.NewPasswordActivity
import app.welritix.com.model.ResendOTPResponse
import app.welritix.com.model.VerifyOTPResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.alimuzaffar.lib.pin.PinEntryEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeVerificationActivity : BaseActivity() {

    lateinit var linkChangeNumber: TextView
    lateinit var linkResendCode: TextView
    lateinit var textResendCode: TextView
    lateinit var errorCode: TextView
    var countDownTimer: CountDownTimer? = null
    private lateinit var nomorPonsel: String
    /**
     * Holds the last complete pin reported by the pin listener. It stays empty until the pin field
     * fires, so tapping the button first fails the length check.
     */
    private var code: String = ""
    /**
     * Chooses the screen opened after a successful check. Only the exact value "REGISTER" leads to
     * the store registration step.
     */
    private var target: String? = "REGISTER"
    private lateinit var inputCode: PinEntryEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_code_verification)
        Utils.setToolbar(this)

        // CHECK IF SAVED INSTANCE IS NOT NULL
        if (savedInstanceState != null) {
            // After recreation, both values come from the bundle written in onSaveInstanceState
            // instead of the launching intent.
            target = savedInstanceState.getString("TARGET")
            nomorPonsel = savedInstanceState.getString("NOMOR_PONSEL")
        } else {
            target = intent.getStringExtra("TARGET")
            nomorPonsel = intent.getStringExtra("NOMOR_PONSEL")

            // Also true when target is null, so a missing or empty extra falls back to "REGISTER".
            // Restored state is read back without this default.
            if (target?.isEmpty() != false) {
                target = "REGISTER"
            }
        }

        // ASSIGN TEXT PHONE NUMBER
        val phoneTextView = findViewById<TextView>(R.id.code_verification_phone)
        phoneTextView.text = nomorPonsel

        // ASSIGN INPUT CODE
        inputCode = findViewById(R.id.code_verification_input_phone)

        inputCode.setOnPinEnteredListener(object : PinEntryEditText.OnPinEnteredListener {
            override fun onPinEntered(str: CharSequence) {
                // The listener only reports a full pin, so code is replaced rather than appended
                // to on each entry.
                code = str.toString()
            }
        })

        inputCode.requestFocus()

        findViewById<Button>(R.id.code_verification_button).run {
            setOnClickListener {

                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("LoginButton"))
                attemptCheckCode()
            }
        }

        // ASSIGN LINKS
        textResendCode = findViewById(R.id.code_verification_hint_no_code)
        errorCode = findViewById(R.id.code_verification_error_code)
        linkChangeNumber = findViewById(R.id.code_verification_link_change_phone)
        linkResendCode = findViewById(R.id.code_verification_link_no_code)

        // ASSIGN CLICKABLE
        linkChangeNumber.isClickable = true
        linkResendCode.isClickable = true

        // ASSIGN LISTENER
        linkChangeNumber.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("UbahNomorButon"))
            // Finishing returns to the screen that launched this one, where the number can be
            // changed.
            finish()
        }

        linkResendCode.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("ResendCodeButon"))
            attemptRequestCode()
        }

        mFirebaseAnalytics.logEvent("CodeVerification", Utils.createBundle("CodeVerification"))
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // These keys match the ones read back in onCreate, so recreation keeps the same number and
        // target.
        savedInstanceState.putString("TARGET", target)
        savedInstanceState.putString("NOMOR_PONSEL", nomorPonsel)
        super.onSaveInstanceState(savedInstanceState)
    }

    private fun attemptRequestCode() {
        // Both resend views are hidden while the request runs so the link cannot be tapped again.
        // They are shown again once the request ends, whatever its outcome.
        gone(textResendCode)
        gone(linkResendCode)

        showProgress(true)

        // first parameter keeps its default value
        repoApiServices.postResendOTP(nomor_ponsel = nomorPonsel).enqueue(object : Callback<ResendOTPResponse> {
            override fun onResponse(call: Call<ResendOTPResponse>, response: Response<ResendOTPResponse>) {
                showProgress(false)

                if (response.isSuccessful) {
                    if (response.body()?.status == 200) {
                        textResendCode.setText(R.string.verification_hint_code_sent)
                        // Shows the starting value right away, because the first onTick arrives
                        // only after the timer starts.
                        linkResendCode.text = "00:30"
                        // Cancels a countdown still running from an earlier resend, so two timers
                        // never write to the same link.
                        countDownTimer?.cancel()
                        // Runs for 30 seconds and ticks about once a second.
                        countDownTimer = object : CountDownTimer(30000, 1000) {
                            override fun onTick(l: Long) {
                                // Integer division drops the fraction. For example, 29400 ms gives
                                // 29 and the label "00:29", and 8700 ms gives 8, which is padded
                                // to "00:08".
                                val secondsLeft = l.toInt() / 1000

                                if (secondsLeft < 10) {
                                    linkResendCode.text = "00:0$secondsLeft"

                                } else {
                                    linkResendCode.text = "00:$secondsLeft"
                                }
                            }

                            override fun onFinish() {
                                textResendCode.setText(R.string.verification_hint_no_code)
                                linkResendCode.setText(R.string.verification_link_no_code)
                                // Clearing the field means the next resend and onDestroy have no
                                // finished timer to cancel.
                                countDownTimer = null
                            }

                        }.start()

                    } else {
                        showToast(response.body()?.message)
                    }

                    // The views come back for both the sent and the refused case, so the user can
                    // ask again.
                    visible(textResendCode)
                    visible(linkResendCode)
                } else {
                    catchErrorRetrofit(response.code())
                    visible(textResendCode)
                    visible(linkResendCode)
                }
            }

            override fun onFailure(call: Call<ResendOTPResponse>, error: Throwable) {
                showProgress(false)
                showToast(error.message)
                visible(textResendCode)
                visible(linkResendCode)
            }
        })
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks do not update views after the activity is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun resetError() {
        gone(errorCode)
    }

    private fun setError(errorId: Int) {
        errorCode.setText(errorId)
        visible(errorCode)
    }

    private fun isCodeValid(code: String): Boolean {
        // Accepts exactly five characters. "1234" and "123456" both fail, and the server is not
        // called for them.
        return code.length == 5
    }

    private fun attemptCheckCode() {

        resetError()

        // A bad length shows the inline error and returns focus to the pin field without any
        // network call.
        if (!isCodeValid(code)) {
            setError(R.string.error_insert_verification)
            inputCode.requestFocus()
            return
        }

        showProgress(true)
        // first parameter keeps its default value
        repoApiServices.postVerifyOTP(otp = code).enqueue(object : Callback<VerifyOTPResponse> {
            override fun onResponse(call: Call<VerifyOTPResponse>, response: Response<VerifyOTPResponse>) {
                showProgress(false)

                if (response.isSuccessful) {
                    if (response.body()?.status == 200) {
                        // Any other target, including null restored from state, goes to the
                        // new-password screen.
                        when (target) {
                            "REGISTER" -> gotoRegisterStore()
                            else -> gotoNewPassword()
                        }
                    }
                    else {
                        // A 200 HTTP reply with a different body status counts as a rejected code.
                        // The inline error and the server message are both shown.
                        setError(R.string.error_unknown_verification)
                        inputCode.requestFocus()
                        showToast(response.body()?.message)
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<VerifyOTPResponse>, error: Throwable) {
                showProgress(false)
                showToast(error.message)
            }
        })
    }

    private fun gotoNewPassword() {
        // The verified code is stored in the shared forgot-password data so the next screen can
        // use it. Finishing keeps this screen out of the back stack.
        forgetPassData.otp = code
        val intent = Intent(this, NewPasswordActivity::class.java)
        startActivity(intent)

        finish()
    }

    private fun gotoRegisterStore() {
        // Same hand-off for registration: the code goes into registerData before the store step
        // starts and this screen closes.
        registerData.otp = code
        val intent = Intent(this, RegisterStep3StoreActivity::class.java)
        startActivity(intent)

        finish()
    }

}
