/*
 * Shows a request-failed screen and logs an analytics event when it is created; its single button
 * logs a click event and then closes the screen.
 */
package app.welritix.com.activity.helper

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.utils.Utils

class RequestFailedActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_request_failed)

    val button = findViewById<Button>(R.id.request_failed_button)

    button.setOnClickListener {
      mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RequestFailedButton"))
      finish()
    }

    // This runs on every onCreate, so recreating the activity logs the event again.
    mFirebaseAnalytics.logEvent("RequestCodeFailed", Utils.createBundle("RequestCode"))
  }

}
