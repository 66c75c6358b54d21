/*
 * Gson shape of a reply that carries only its status code and message.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class RequestLeverEdgeCodeResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = ""
)
