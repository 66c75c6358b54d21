/*
 * Shows the result of a redeem and saves the remaining points, from the POIN_REDEEM extra, as the
 * user's balance. The layout's texts act as templates that are filled in place, and the button
 * closes this screen before opening gotoRewardSaya.
 */
package app.welritix.com.activity.hadiah

import android.os.Bundle

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.utils.Utils

import java.util.Formatter

import kotlinx.android.synthetic.main.activity_reward_success.*

class RewardSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_success)

        // A missing extra gives 0, which then becomes the stored balance.
        val poinRedeem = intent.getIntExtra("POIN_REDEEM", 0)
        userData.poin = poinRedeem

        // The layout text is a format pattern: "%d" with 1200 gives "1200".
        reward_success_point_remains.text = Formatter(StringBuilder()).format(reward_success_point_remains.text.toString(), poinRedeem).toString()
        reward_success_contact.text = Utils.substrBold(reward_success_contact.text.toString(), "021 55500000")

        reward_success_button.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardSuccesButton"))
            // Finishing first keeps this screen out of the back stack behind the next one.
            finish()
            gotoRewardSaya()
        }

        mFirebaseAnalytics.logEvent("RewardSuccess", Utils.createBundle("Reward"))
    }
}
