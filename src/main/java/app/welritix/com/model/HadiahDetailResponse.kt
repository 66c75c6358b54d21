/*
 * Gson-mapped reply for one reward's details, nested as status and message around data.reward.
 * Every property is nullable with a default, so each layer can be built with no arguments.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * Top-level envelope: data defaults to an empty Data, but a JSON null can still replace it.
 */
data class HadiahDetailResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data(),
) {
    /**
     * Wraps the reward object found under the data key.
     */
    data class Data(
        @SerializedName("reward")
        var reward: Reward? = Reward(),
    ) {
        /**
         * Reward fields: usage steps and terms come both as plain text and as HTML variants, and
         * redeemable defaults to false.
         */
        data class Reward(
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("nama_hadiah")
            var namaHadiah: String? = "",
            @SerializedName("poin")
            var poin: Int? = 0,
            @SerializedName("url_foto_hadiah")
            var urlFotoHadiah: String? = "",
            @SerializedName("tanggal_berlaku")
            var tanggalBerlaku: String? = "",
            @SerializedName("cara_menggunakan")
            var caraMenggunakan: String? = "",
            @SerializedName("syarat_ketentuan")
            var syaratKetentuan: String? = "",
            @SerializedName("redeemable")
            var redeemable: Boolean? = false,
            @SerializedName("cara_menggunakan_html")
            var caraMenggunakanHtml: String? = "",
            @SerializedName("syarat_ketentuan_html")
            var syaratKetentuanHtml: String? = "",
        )
    }
}
