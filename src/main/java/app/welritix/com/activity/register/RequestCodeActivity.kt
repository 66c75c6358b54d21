/*
 * Asks the server to send a code to the entered phone number, after a length check on the device.
 * The keyboard's done action and the button share the same attempt, which clears the old error,
 * then either marks the field or sends the request. A body status of 200 opens the success screen
 * and closes this one. Any other body status opens the failure screen and keeps this one
 * underneath. A network failure marks the field with its own message.
 */
package app.welritix.com.activity.register

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.RequestFailedActivity
import app.welritix.com.model.RequestLeverEdgeCodeResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_code)
        Utils.setToolbar(this)

        findViewById<EditText>(R.id.request_code_input_phone).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    attemptRequestCode()
                    return true
                }

                return false
            }
        })

        findViewById<Button>(R.id.request_code_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RequestCodeButton"))
                attemptRequestCode()
            }
        })

        mFirebaseAnalytics.logEvent("RequestCode", Utils.createBundle("RequestCode"))
    }

    fun attemptRequestCode() {
        resetError()

        val phone = findViewById<EditText>(R.id.request_code_input_phone).text.toString()

        // An invalid number shows the generic insert-value message and returns focus to the field
        // without calling the server.
        if (!isPhoneValid(phone)) {
            setError(R.string.error_insert)
            findViewById<EditText>(R.id.request_code_input_phone).requestFocus()
        } else {
            showProgress(true)
            repoApiServices.postLeveredgeCodeRequest(nomorPonsel = phone).enqueue(object : Callback<RequestLeverEdgeCodeResponse> {
                override fun onResponse(call: Call<RequestLeverEdgeCodeResponse>, response: Response<RequestLeverEdgeCodeResponse>) {
                    showProgress(false)
                    if (response.isSuccessful) {
                        // The body status decides the outcome, so an HTTP success carrying a
                        // non-200 status still goes to the failure screen.
                        if (response.body()?.status == 200) {
                            gotoSuccess()
                        } else {
                            gotoFailed()
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<RequestLeverEdgeCodeResponse>, t: Throwable) {
                    showProgress(false)
                    // A failed call also marks the field, using a different message from the
                    // length check, and shows the exception text as a toast.
                    setError(R.string.error_registered_number)
                    findViewById<EditText>(R.id.request_code_input_phone).requestFocus()
                    showToast(t.message)
                }
            })
        }
    }

    private fun isPhoneValid(phone: String): Boolean {
        // Accepts ten or more characters, so "0812345678" passes and a nine-character entry is
        // rejected; the content is not checked.
        return phone.length > 9
    }

    private fun resetError() {
        val drawable = R.drawable.edittext_rounded_border
        val view = findViewById<TextView>(R.id.request_code_input_phone)
        view.setBackgroundResource(drawable)

        val error = findViewById<TextView>(R.id.request_code_error_phone)
        error.gone()
    }

    private fun setError(resError: Int) {
        findViewById<EditText>(R.id.request_code_input_phone).setBackgroundResource(R.drawable.edittext_rounded_error)
        findViewById<TextView>(R.id.request_code_error_phone).setText(resError)
        findViewById<TextView>(R.id.request_code_error_phone).visible()
    }

    private fun gotoSuccess() {
        val intent = Intent(this, RequestCodeSuccessActivity::class.java)
        startActivity(intent)
        // Closing here keeps Back from returning to the request form after a code was sent.
        finish()
    }

    private fun gotoFailed() {
        val intent = Intent(this, RequestFailedActivity::class.java)
        // No finish here, so Back from the failure screen returns to this form with the number
        // still filled in.
        startActivity(intent)
    }
}
