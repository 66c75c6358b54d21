/*
 * Gson model for a response that carries a status code, a message and a nested store record under
 * data.store. Every property has a default, so Kotlin generates a no-argument constructor and Gson
 * starts from these defaults. A key missing from the JSON keeps its default, but an explicit JSON
 * null still overwrites it.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class CekLeverEdgeCodeResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data()
) {
    /**
     * Because data defaults to Data() and store defaults to Store(), data.store is non-null when
     * both keys are absent.
     */
    data class Data(
        @SerializedName("store")
        var store: Store? = Store()
    ) {
        /**
         * Holds the same store fields as CekLeverEdgeResponse.Data.Store, plus
         * lokasi_toko_place_id. Coordinates are Strings, so callers must parse them before using
         * them as numbers.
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
            @SerializedName("lokasi_toko_latitude")
            var lokasiTokoLatitude: String? = "",
            @SerializedName("lokasi_toko_longitude")
            var lokasiTokoLongitude: String? = "",
            @SerializedName("lokasi_toko_name")
            var lokasiTokoName: String? = "",
            @SerializedName("lokasi_toko_address")
            var lokasiTokoAddress: String? = "",
            @SerializedName("lokasi_toko_place_id")
            var lokasiTokoPlaceId: String? = ""
        )
    }
}
