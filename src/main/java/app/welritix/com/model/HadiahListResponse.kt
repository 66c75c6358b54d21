/*
 * Models a reward list reply for Gson: a status and message wrap a data object whose reward array
 * becomes Reward items with id, name, points and photo URL.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class HadiahListResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("reward")
            var reward: List<Reward>? = listOf()
    ) {
        data class Reward(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("nama_hadiah")
                var namaHadiah: String? = "",
                @SerializedName("poin")
                var poin: Int? = 0,
                @SerializedName("url_foto_hadiah")
                var urlFotoHadiah: String? = ""
        )
    }
}
