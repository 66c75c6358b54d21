/*
 * Click callback that hands over one tapped HadiahSayaResponse reward.
 */
package app.welritix.com.activity.reward.item

import app.welritix.com.model.HadiahSayaResponse

interface ListHadiahSayaListener {
    fun onHadiahClicked(hadiahSaya: HadiahSayaResponse.Data.Reward)
}
