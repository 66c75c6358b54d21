/*
 * Gson model for the same status, message and data.store response shape as
 * CekLeverEdgeCodeResponse, but with no defaults and no place id. With no no-argument constructor,
 * Gson creates instances without running a constructor, so any key missing from the JSON leaves
 * its property null.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class CekLeverEdgeResponse(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("status")
    var status: Int?
) {
    data class Data(
        @SerializedName("store")
        var store: Store?
    ) {
        /**
         * A lokasi_toko_place_id key in the JSON has no matching property here, so Gson skips it.
         */
        data class Store(
            @SerializedName("id_jenis_toko")
            var idJenisToko: Int?,
            @SerializedName("lokasi_toko_address")
            var lokasiTokoAddress: String?,
            @SerializedName("lokasi_toko_latitude")
            var lokasiTokoLatitude: String?,
            @SerializedName("lokasi_toko_longitude")
            var lokasiTokoLongitude: String?,
            @SerializedName("lokasi_toko_name")
            var lokasiTokoName: String?,
            @SerializedName("nama_pemilik_toko")
            var namaPemilikToko: String?,
            @SerializedName("nama_toko")
            var namaToko: String?,
            @SerializedName("nomor_ponsel")
            var nomorPonsel: String?
        )
    }
}
