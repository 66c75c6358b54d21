/*
 * Gson shape of the distributor list, each entry holding an id, namaToko and alamat beside its
 * coordinates.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * A reply without a data key keeps the default Data, whose distributor list is empty.
 */
data class DistributorListResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    /**
     * Both the list and its elements are nullable, so a reader has to handle null entries as well
     * as a null list.
     */
    data class Data(
            @SerializedName("distributor")
            var distributor: List<Distributor?>? = listOf()
    ) {
        /**
         * Coordinates arrive as strings.
         */
        data class Distributor(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("nama_toko")
                var namaToko: String? = "",
                @SerializedName("alamat")
                var alamat: String? = "",
                @SerializedName("latitude")
                var latitude: String? = "",
                @SerializedName("longitude")
                var longitude: String? = ""
        )
    }
}
