/*
 * Maps a JSON reply for Gson: @SerializedName binds each snake_case key to a property, and data
 * nests tokens, an expiry and a store record.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, Kotlin emits a no-argument constructor, so absent keys keep
 * these defaults, while an explicit JSON null gives null.
 */
data class LoginResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data()
) {
    data class Data(
        @SerializedName("api_token")
        var apiToken: String? = "",
        @SerializedName("refresh_token")
        var refreshToken: String? = "",
        @SerializedName("token_type")
        var tokenType: String? = "",
        @SerializedName("expires")
        var expires: Int? = 0,
        @SerializedName("store")
        var store: Store? = Store()
    ) {
        data class Store(
            @SerializedName("nama_toko")
            var namaToko: String? = "",
            @SerializedName("url_foto_toko")
            var urlFotoToko: String? = "",
            @SerializedName("poin")
            var poin: Int? = 0,
            @SerializedName("tier")
            var tier: String? = ""
        )
    }
}
