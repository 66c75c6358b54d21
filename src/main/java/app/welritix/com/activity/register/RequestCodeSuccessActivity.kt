/*
 * Shows that a code request went through, and its single button moves on to registration.
 */
package app.welritix.com.activity.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.utils.Utils

class RequestCodeSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_code_success)

        findViewById<Button>(R.id.request_code_success_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("SubmitCodeButton"))
                val intent = Intent(this@RequestCodeSuccessActivity, RegisterActivity::class.java)
                // Reuses an existing registration screen and clears the activities above it, so
                // Back does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }
        })

        mFirebaseAnalytics.logEvent("RequestCodeSucces", Utils.createBundle("RequestCode"))
    }
}
