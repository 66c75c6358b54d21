/*
 * Checks a user-entered code before sending the user to the next registration screen,
 * RegisterStep2AccountActivity. The keyboard's submit action and the submit button both call
 * attemptRegister. That method requires at least five characters, then asks repoApiServices
 * through an asynchronous Retrofit call whether the code is accepted. resetError and setError
 * switch the input's border drawable and the error label between their normal and error looks.
 * Taps and the step itself are logged to Firebase Analytics, and the two links open the
 * code-request screen or the login screen.
 */
package app.welritix.com.activity.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.model.CekLeverEdgeCodeResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import kotlinx.android.synthetic.main.activity_register.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        Utils.setToolbar(this@RegisterActivity)

        register_input_leveredge.setOnEditorActionListener { _, id, _ ->
            when (id) {
                // Either action submits and consumes the event; any other action falls through to
                // false, so the system's default handling still runs.
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_UNSPECIFIED -> {
                    attemptRegister()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        register_button.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("SubmitRegisterButon"))
            attemptRegister()
        }

        register_link_leveredge.isClickable = true
        register_link_has_account.isClickable = true

        register_link_leveredge.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("LeverEdgeCodeButton"))
            gotoRequestLeverEdge()
        }

        register_link_has_account.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("LoginButton"))
            gotoLogin()
            // Finishing removes this screen from the back stack, so pressing back on login does
            // not return here.
            finish()
        }

        // Scroll the form to its bottom when the keyboard opens over the code input
        KeyboardVisibilityEvent.setEventListener(this, KeyboardVisibilityEventListener {
            if (it && register_input_leveredge.hasFocus()){
                // This is the content's full height. For example, with a bottom of 1500, scrollY
                // of 200 and a height of 900, diff is 400 and the form scrolls exactly to its end.
                // If the form is already at its end, diff is 0.
                val bottom = scroll.getChildAt(scroll.childCount - 1).bottom + scroll.paddingBottom
                val scrollY = scroll.scrollY // For ScrollView
                val scrollViewHeight = scroll.height // For ScrollView
                val diff = bottom - (scrollY + scrollViewHeight)
                scroll.smoothScrollBy(0, diff)
            }
        })

        mFirebaseAnalytics.logEvent("RegisterStep1", Utils.createBundle("Register"))
    }

    private fun attemptRegister() {
        // Clears any earlier error styling first, so a resubmitted valid code no longer shows the
        // previous error.
        resetError()
        val code = register_input_leveredge.text.toString()

        var cancel = false
        var focusView: View? = null

        // Only length is checked and nothing is trimmed, so "abcd" fails, while "abcde" or five
        // spaces pass.
        if (!isCodeValid(code)){
            setError(R.string.error_insert)
            focusView = register_input_leveredge
            cancel = true
        }

        if (cancel){
            // focusView is always assigned whenever cancel is set, so the non-null assertion
            // holds.
            focusView!!.requestFocus()
        }else{
            // The progress indicator is shown before enqueueing, and every callback path hides it
            // before doing anything else.
            showProgress(true)
            repoApiServices.cekLeveredgeCode(leveredge_code = code).enqueue(object: Callback<CekLeverEdgeCodeResponse>{
                override fun onFailure(call: Call<CekLeverEdgeCodeResponse>, error: Throwable) {
                    showProgress(false)
                    showToast(error.message)
                }

                override fun onResponse(call: Call<CekLeverEdgeCodeResponse>, response: Response<CekLeverEdgeCodeResponse>) {
                    showProgress(false)

                    if (response.isSuccessful){
                        // A successful HTTP response can still reject the code. Only a body status
                        // of 200 proceeds; a null body compares unequal and takes the error
                        // branch.
                        if (response.body()?.status == 200){
                            gotoRegisterData()
                        }else{
                            setError(R.string.error_unknown_leveredge)
                            register_input_leveredge.requestFocus()
                            showToast(response.body()?.message)
                        }
                    }else{
                        // A non-2xx response passes its HTTP code to the shared handler, then
                        // marks the input as invalid in the same way as a rejected code.
                        catchErrorRetrofit(response.code())
                        setError(R.string.error_unknown_leveredge)
                        register_input_leveredge.requestFocus()
                    }

                }

            })
        }
    }

    private fun isCodeValid(code: String): Boolean {
        return code.length >= 5
    }

    private fun resetError() {
        register_input_leveredge.setBackgroundResource(R.drawable.edittext_rounded_border)
        register_error_leveredge.gone()
    }

    private fun setError(errorRes: Int) {
        register_input_leveredge.setBackgroundResource(R.drawable.edittext_rounded_error)
        register_error_leveredge.setText(errorRes)
        register_error_leveredge.visible()
    }

    private fun gotoRequestLeverEdge(){
        startActivity(Intent(this, RequestCodeActivity::class.java))
    }

    private fun gotoRegisterData(){
        // The entered code is stored on registerData before the next activity starts.
        registerData.leverEdgeCode = register_input_leveredge.text.toString()
        startActivity(Intent(this, RegisterStep2AccountActivity::class.java))
    }
}
