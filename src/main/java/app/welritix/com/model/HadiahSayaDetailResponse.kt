/*
 * Models the reply for a single reward's detail for Gson, using the same status, message and data
 * wrapper as the list reply but holding one Reward object instead of an array. Each Reward carries
 * the list fields plus a validity date, usage steps, terms, a redeemable flag, a status text and a
 * redeem code. Every field has a default, so keys missing from the JSON keep these values.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class HadiahSayaDetailResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("reward")
            var reward: Reward? = Reward()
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
                @SerializedName("status_text")
                var statusText: String? = "",
                @SerializedName("redeem_code")
                var redeemCode: String? = ""
        )
    }
}
