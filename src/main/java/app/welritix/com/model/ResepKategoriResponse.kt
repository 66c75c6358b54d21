/*
 * Gson shape of a category list in which each entry has an id and a namaKategoriResep.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ResepKategoriResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("category")
            var category: List<Category?>? = listOf()
    ) {
        /**
         * Unlike JenisTokoResponse.Category, this keeps the data-class toString, so it prints as
         * Category(id=..., namaKategoriResep=...).
         */
        data class Category(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("nama_kategori_resep")
                var namaKategoriResep: String? = ""
        )
    }
}
