package app.welritix.com.activity.reward.item

import app.welritix.com.model.HadiahListResponse

//interface = untuk buat func onClick
//dan bisa di implement di activity

interface ListHadiahListener {
    /**
     * Takes a HadiahListResponse reward, not the HadiahSayaResponse type the Saya listeners use.
     */
    fun onHadiahClicked(hadiah :HadiahListResponse.Data.Reward)
}
