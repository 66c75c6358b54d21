/*
 * Describes a JSON reply that Gson fills through the SerializedName keys: a status code, a
 * message, and a data object holding a list of help entries, each a title and a body text.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class BantuanResponse(
        @SerializedName("status") var status: Int? = 0,
        @SerializedName("message") var message: String? = "",
        @SerializedName("data") var data: Data? = Data()
) {
    data class Data(
            @SerializedName("faq") var faq: List<Faq>? = emptyList()
    ) {
        /**
         * Both texts default to empty strings, but an explicit JSON null still stores null.
         */
        data class Faq(
                @SerializedName("judul_bantuan") var judulBantuan: String? = "",
                @SerializedName("isi_bantuan") var isiBantuan: String? = ""
        )
    }
}
