/*
 * Models a product-list reply as Gson maps it: status and message sit beside a data object whose
 * product array becomes a list of Product records. Every constructor parameter has a default, so
 * Kotlin emits a no-argument constructor for Gson, a missing key keeps its default and an explicit
 * JSON null still sets null.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ListProdukResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data()
) {
    /**
     * A reply without a product key leaves an empty list here rather than null.
     */
    data class Data(
        @SerializedName("product")
        var product: List<Product>? = listOf()
    ) {
        /**
         * Each entry carries its category both as an id and as a name, and berat stays the raw
         * JSON string.
         */
        data class Product(
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("id_kategori_produk")
            var idKategoriProduk: Int? = 0,
            @SerializedName("nama_produk")
            var namaProduk: String? = "",
            @SerializedName("variant")
            var variant: String? = "",
            @SerializedName("kemasan")
            var kemasan: String? = "",
            @SerializedName("berat")
            var berat: String? = "",
            @SerializedName("poin")
            var poin: Int? = 0,
            @SerializedName("kategori_produk")
            var kategoriProduk: String? = "",
            @SerializedName("url_gambar")
            var urlGambar: String? = ""
        )
    }
}
