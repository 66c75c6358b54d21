/*
 * Gson shape of the privacy policy reply, whose data carries the whole text in a single string.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("privacy_policy")
            var privacyPolicy: String? = ""
    )
}
