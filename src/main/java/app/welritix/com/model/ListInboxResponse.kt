/*
 * Gson shape of the inbox list, giving per message its id, read status, judul and highlight.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * This status is the reply's own code, separate from each Inbox entry's read status despite the
 * shared key name.
 */
data class ListInboxResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("inbox")
            var inbox: List<Inbox?>? = listOf()
    ) {
        /**
         * status 0 is unread, 1 read.
         */
        data class Inbox(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("status")
                var status: Int? = 0,
                @SerializedName("judul")
                var judul: String? = "",
                @SerializedName("highlight")
                var highlight: String? = ""
        )
    }
}
