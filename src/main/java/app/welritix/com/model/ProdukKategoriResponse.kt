/*
 * Gson fills these nested classes from a JSON reply whose data object lists product categories by
 * id and name.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ProdukKategoriResponse(
    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("message")
    var message: String? = "",

    @SerializedName("data")
    var data: Data? = Data()
) {
    /**
     * Both the list and each element may be null.
     */
    data class Data(
        @SerializedName("category")
        var category: List<Category?>? = listOf()
    ) {
        data class Category(
            @SerializedName("id")
            var id: Int? = 0,

            @SerializedName("nama_kategori_produk")
            var namaKategoriProduk: String? = ""
        )
    }
}
