/*
 * Lets a screen receive the reward whose list row was tapped.
 */
package app.welritix.com.activity.reward.item

import app.welritix.com.model.HadiahSayaResponse

interface ListHadiahSayaAllListener {
    fun onHadiahClicked(hadiahSaya: HadiahSayaResponse.Data.Reward)
}
