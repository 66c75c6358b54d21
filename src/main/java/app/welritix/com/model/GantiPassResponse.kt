/*
 * Gson-mapped reply to a password change, holding only a numeric status and a message.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class GantiPassResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
)
