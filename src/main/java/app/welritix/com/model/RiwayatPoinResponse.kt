/*
 * Gson shape of the points history: each entry gives namaAktivitas, its creation_datetime,
 * jenisAktivitas and its poin.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class RiwayatPoinResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    /**
     * creationDatetime stays the raw string from the JSON, with no date parsing here; the list and
     * its entries may each be null.
     */
    data class Data(
            @SerializedName("point")
            var point: List<Point?>? = listOf()
    ) {
        /**
         * jenisAktivitas 1 is points collected, 2 points used.
         */
        data class Point(
                @SerializedName("nama_aktivitas")
                var namaAktivitas: String? = "",
                @SerializedName("creation_datetime")
                var creationDatetime: String? = "",
                @SerializedName("jenis_aktivitas")
                var jenisAktivitas: Int? = 0,
                @SerializedName("poin")
                var poin: Int? = 0
        )
    }
}
