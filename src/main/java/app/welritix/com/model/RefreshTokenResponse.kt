/*
 * Gson shape of a token refresh reply: a new api token and refresh token, the token type and
 * expires.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    /**
     * Absent keys leave empty strings and 0, so an empty apiToken marks a reply that carried none.
     */
    data class Data(
            @SerializedName("api_token")
            var apiToken: String? = "",
            @SerializedName("refresh_token")
            var refreshToken: String? = "",
            @SerializedName("token_type")
            var tokenType: String? = "",
            @SerializedName("expires")
            var expires: Int? = 0
    )
}
