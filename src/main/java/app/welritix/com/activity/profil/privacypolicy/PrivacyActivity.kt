/*
 * Shows the privacy policy text, which it fetches asynchronously from the API service when the
 * screen is created. The progress indicator is turned on before the request is queued and turned
 * off again in both the response callback and the failure callback. A successful HTTP reply is
 * then checked against the status field in its body. Status 200 fills the text view, and any other
 * status shows the server's message as a toast. HTTP error codes are passed to catchErrorRetrofit.
 */
package app.welritix.com.activity.profil.privacypolicy

import android.os.Bundle

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.model.PrivacyPolicyResponse
import app.welritix.com.utils.Utils

import kotlinx.android.synthetic.main.activity_privacy.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        Utils.setToolbar(this)
        showProgress(true)
        repoApiServices
                .getPrivacyPolicy()
                .enqueue(object : Callback<PrivacyPolicyResponse> {
                    override fun onResponse(call: Call<PrivacyPolicyResponse>, response: Response<PrivacyPolicyResponse>) {
                        if (response.isSuccessful) {
                            // If a successful response has a null body, neither branch runs, so
                            // the text view stays empty while the progress indicator is still
                            // hidden.
                            response.body()?.let { body ->
                                when (body.status) {
                                    // This status comes from the response body and is separate
                                    // from the HTTP code. For example, HTTP 200 with a body status
                                    // of 500 goes to the else branch, which shows nothing if
                                    // message is null.
                                    200 -> tv_privacy.text = body.data?.privacyPolicy
                                    else -> body.message?.let { showToast(it) }
                                }
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                        showProgress(false)
                    }

                    override fun onFailure(call: Call<PrivacyPolicyResponse>, error: Throwable) {
                        // This runs when no HTTP response arrived at all, such as on a network or
                        // parsing error. The message may be null and then prints as "null".
                        showToast("Terjadi kesalahan, ${error.message}")
                        showProgress(false)
                    }
                })

        // This is logged as soon as the request is queued, so it is recorded whether or not the
        // request succeeds.
        mFirebaseAnalytics.logEvent("Privasi", Utils.createBundle("Privasi"))
    }
}
