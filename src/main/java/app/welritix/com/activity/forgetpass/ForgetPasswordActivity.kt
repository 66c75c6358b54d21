/*
 * Runs the first step of password recovery. It checks the phone number's length locally and posts
 * it to the forget-password endpoint. When the response body reports status 200, it stores the
 * number in forgetPassData and opens CodeVerificationActivity. The keyboard action and the submit
 * button both go through attemptCheckPhone.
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
import app.welritix.com.activity.register.CodeVerificationActivity
import app.welritix.com.model.ForgetPassResponse
import app.welritix.com.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordActivity : BaseActivity() {

    private lateinit var inputPhone: EditText
    private lateinit var errorPhone: TextView
    private lateinit var form: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        Utils.setToolbar(this)

        inputPhone = findViewById(R.id.forget_password_input_phone)
        // IME_NULL covers the Enter key on a hardware keyboard. Returning true consumes the event,
        // and any other action falls through to default handling.
        inputPhone.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptCheckPhone()
                return@setOnEditorActionListener true
            }
            false
        }

        val buttonSubmit = findViewById<Button>(R.id.forget_password_button)
        buttonSubmit.setOnClickListener {
            mFirebaseAnalytics
                    .logEvent("click_action", Utils.createActionBundle("LoginButton"))
            attemptCheckPhone()
        }
        form = findViewById(R.id.forget_password_form)

        errorPhone = findViewById(R.id.forget_password_error_phone)
        mFirebaseAnalytics.logEvent("ForgetPassword", Utils.createBundle("ForgetPassword"))
    }

    /**
     * Clears the previous error first, so an earlier message disappears once the number passes.
     * Invalid input shows the error and focuses the field without making a network call.
     */
    private fun attemptCheckPhone() {
        resetError()

        //Store values
        val phone = inputPhone.text.toString()



        var cancel = false

        val focusView: View? = when {
            !isPhoneValid(phone) -> {
                //telepon terlalu pendek
                setError(R.string.error_insert)
                cancel = true
                inputPhone
            }
            else -> null
        }

        // saat ada error cancel akan bernilai true
        if (cancel) {
            // cancel becomes true only in the branch that yields inputPhone, so focusView is
            // non-null here.
            focusView!!.requestFocus()
        } else {

            showProgress(true)
            repoApiServices.postForgetPass(nomor_ponsel = phone)
                    .enqueue(object : Callback<ForgetPassResponse> {
                override fun onResponse(call: Call<ForgetPassResponse>, response: Response<ForgetPassResponse>) {

                    // Progress is turned off before every outcome. An HTTP error code goes to
                    // catchErrorRetrofit. A successful HTTP reply can still carry a non-200 body
                    // status, and that status's server message is shown as a toast.
                    showProgress(false)
                    if(response.isSuccessful){
                        if(response.body()?.status == 200){
                            // This must be stored before gotoVerification runs, because that
                            // method reads the number back from forgetPassData.
                            forgetPassData.nomorPonsel = phone
                            gotoVerification()
                        } else {
                            showToast(response.body()?.message)
                        }
                    }else{
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<ForgetPassResponse>, t: Throwable) {
                    showProgress(false)
                    showToast(t.message)
                }

            })

        }
    }

    private fun isPhoneValid(phone: String): Boolean {
        // Only length is checked: ten characters pass and nine fail, and the characters themselves
        // are not inspected.
        return phone.length > 9
    }

    private fun resetError() {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_border)
        errorPhone.visibility = View.GONE
    }

    private fun setError(resid: Int) {
        inputPhone.setBackgroundResource(R.drawable.edittext_rounded_error)
        errorPhone.setText(resid)
        errorPhone.visibility = View.VISIBLE
    }

    private fun gotoVerification(){
        // The extras carry the FORGET_PASSWORD marker and the phone number, and finish() drops
        // this screen from the back stack.
        Intent(this, CodeVerificationActivity::class.java).also {
            it.putExtra("TARGET","FORGET_PASSWORD")
            it.putExtra("NOMOR_PONSEL",forgetPassData.nomorPonsel)
            startActivity(it)
            finish()
        }
    }
}
