/*
 * Gson fills these classes from a JSON reply with status, message and a nested data object, so
 * keys missing from the reply keep their defaults.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class VerifikasiDaftarResponse(
    @SerializedName("status")
    var status:Int? = 0,
    @SerializedName("message")
    var message:String? = "",
    @SerializedName("data")
    var data: Data? = Data()
){
    /**
     * Holds only resend_time, read as an integer.
     */
    data class Data (
        @SerializedName("resend_time")
        var resendTime: Int? = 0
    )
}
