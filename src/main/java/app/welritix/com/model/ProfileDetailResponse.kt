/*
 * Gson reads a JSON reply into these nested classes, reaching one store's profile through data and
 * then store. Every property has a default, so Kotlin emits a no-argument constructor: a key
 * absent from the JSON keeps its default, while an explicit JSON null still yields null.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ProfileDetailResponse(
    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("message")
    var message: String? = "",

    @SerializedName("data")
    var data: Data? = Data()
) {
    data class Data(
        @SerializedName("store")
        var store: Store? = Store()
    ) {
        /**
         * Latitude and longitude are held as strings, so any numeric use needs parsing that can
         * fail on a missing or malformed value.
         */
        data class Store(
            @SerializedName("nama_toko")
            var namaToko: String? = "",

            @SerializedName("nomor_ponsel")
            var nomorPonsel: String? = "",

            @SerializedName("nama_pemilik_toko")
            var namaPemilikToko: String? = "",

            @SerializedName("id_jenis_toko")
            var idJenisToko: Int? = 0,

            @SerializedName("url_foto_toko")
            var urlFotoToko: String? = "",

            @SerializedName("lokasi_toko_latitude")
            var lokasiTokoLatitude: String? = "",

            @SerializedName("lokasi_toko_longitude")
            var lokasiTokoLongitude: String? = "",

            @SerializedName("lokasi_toko_name")
            var lokasiTokoName: String? = "",

            @SerializedName("lokasi_toko_address")
            var lokasiTokoAddress: String? = "",

            @SerializedName("poin")
            var poin: Int? = 0,

            @SerializedName("tier")
            var tier: String? = ""
        )
    }
}
