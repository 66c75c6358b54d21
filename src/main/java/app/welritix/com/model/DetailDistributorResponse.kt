/*
 * Gson shape of one distributor's details, wrapped in the same status, message and data envelope
 * as the other replies here.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives a no-argument constructor and Gson keeps the
 * defaults for keys the JSON lacks; an explicit JSON null still overwrites them.
 */
data class DetailDistributorResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("distributor")
            var distributor: Distributor? = Distributor()
    ) {
        /**
         * id is a String here but an Int in DistributorListResponse.
         */
        data class Distributor(
                @SerializedName("id")
                var id: String? = "",
                @SerializedName("nama_toko")
                var namaToko: String? = "",
                @SerializedName("alamat")
                var alamat: String? = "",
                @SerializedName("nama_pic")
                var namaPic: String? = "",
                @SerializedName("wa_pic")
                var waPic: String? = "",
                @SerializedName("latitude")
                var latitude: String? = "",
                @SerializedName("longitude")
                var longitude: String? = ""
        )
    }
}
