/*
 * Shows a static how-to layout for points under the shared toolbar and logs an analytics event
 * when it is created.
 */
package app.welritix.com.activity.poin

import android.os.Bundle
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.utils.Utils

class PointHowToActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_how_to)
        Utils.setToolbar(this)

        mFirebaseAnalytics.logEvent("PoinHowTo", Utils.createBundle("Redeem"))
    }
}
