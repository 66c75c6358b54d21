/*
 * Gson shape of a reply with nothing beyond status and message.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ResendOTPResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = ""
)
