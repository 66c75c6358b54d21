/*
 * Gson-mapped reply to a password reset request, carrying status, message and a nested resend
 * delay.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ForgetPassResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data(),
) {
    /**
     * Nested object mapped from the JSON data key.
     */
    data class Data(
        @SerializedName("resend_time")
        var resendTime: Int? = 0,
    )
}
