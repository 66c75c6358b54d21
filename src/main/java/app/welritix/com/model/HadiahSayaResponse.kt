/*
 * Gson shape of the reply listing rewards under my_reward, each with its name, points, photo URL,
 * status text and redeem code.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * data is a val, unlike the other fields, so callers cannot reassign it; Gson still fills it by
 * reflection.
 */
data class HadiahSayaResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        val data: Data? = Data()
) {
    data class Data(
            @SerializedName("my_reward")
            var myReward: List<Reward?>? = listOf()
    ) {
        data class Reward(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("nama_hadiah")
                var namaHadiah: String? = "",
                @SerializedName("poin")
                var poin: Int? = 0,
                @SerializedName("url_foto_hadiah")
                var urlFotoHadiah: String? = "",
                @SerializedName("status_text")
                var statusText: String? = "",
                @SerializedName("redeem_code")
                var redeemCode: String? = ""
        )
    }
}
