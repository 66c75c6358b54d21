/*
 * Holds a JSON status code and message, read by Gson through @SerializedName.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class LogoutResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = ""
)
