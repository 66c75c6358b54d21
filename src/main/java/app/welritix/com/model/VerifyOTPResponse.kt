/*
 * Gson maps a JSON reply's status and message into these two fields.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class VerifyOTPResponse(
    @SerializedName("status")
    var status:Int? = 0,
    @SerializedName("message")
    var message:String? = ""
)
