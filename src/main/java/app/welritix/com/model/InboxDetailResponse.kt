/*
 * Gson shape of one inbox message: picture URL, judul and content, plus enableCta with its ctaText
 * and ctaTarget.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class InboxDetailResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("inbox")
            var inbox: Inbox? = Inbox()
    ) {
        /**
         * enableCta is a nullable Boolean: a missing key leaves false, but an explicit JSON null
         * gives null, so a check has to treat both.
         */
        data class Inbox(
                @SerializedName("url_foto_hadiah")
                var urlFotoHadiah: String? = "",
                @SerializedName("judul")
                var judul: String? = "",
                @SerializedName("content")
                var content: String? = "",
                @SerializedName("enable_cta")
                var enableCta: Boolean? = false,
                @SerializedName("cta_text")
                var ctaText: String? = "",
                @SerializedName("cta_target")
                var ctaTarget: Int? = 0
        )
    }
}
