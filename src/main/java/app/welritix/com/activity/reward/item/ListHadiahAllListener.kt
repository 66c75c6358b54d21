/*
 * Receives taps on reward rows, along with the tapped reward entry.
 */
package app.welritix.com.activity.reward.item

import app.welritix.com.model.HadiahListResponse

interface ListHadiahAllListener {
    fun onHadiahClicked(hadiah: HadiahListResponse.Data.Reward)
}
