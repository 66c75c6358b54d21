/*
 * Callback for a tapped reward row, passed that row's reward.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.model.HadiahListResponse

interface HomeHadiahListener {
    fun onHadiahClicked(reward: HadiahListResponse.Data.Reward)
}
