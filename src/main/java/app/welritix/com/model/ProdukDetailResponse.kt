/*
 * Maps a product detail API response for Gson: a status code and message wrap a data object
 * holding one product, which lists its gallery image URLs, related recipes and marketplace
 * purchase links. Every constructor parameter has a default, so Kotlin also generates a no-arg
 * constructor. Keys missing from the JSON therefore keep these defaults, while keys sent as
 * explicit null still leave the field null, and callers must handle both.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * The nesting follows the JSON path data.product, so callers reach product fields through
 * response.data?.product.
 */
data class ProdukDetailResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data()
) {
    data class Data(
        @SerializedName("product")
        var product: Product? = Product()
    ) {
        /**
         * Weight arrives as text while points arrive as an integer, and galeri holds plain image
         * URL strings.
         */
        data class Product(
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("id_kategori_produk")
            var idKategoriProduk: Int? = 0,
            @SerializedName("nama_produk")
            var namaProduk: String? = "",
            @SerializedName("bahan")
            var bahan: String? = "",
            @SerializedName("variant")
            var variant: String? = "",
            @SerializedName("kemasan")
            var kemasan: String? = "",
            @SerializedName("berat")
            var berat: String? = "",
            @SerializedName("poin")
            var poin: Int? = 0,
            @SerializedName("rincian")
            var rincian: String? = "",
            @SerializedName("kategori_produk")
            var kategoriProduk: String? = "",
            @SerializedName("galeri")
            var galeri: List<String>? = listOf(),
            @SerializedName("resep")
            var resep: List<Resep>? = listOf(),
            @SerializedName("marketplace")
            var marketplace: List<Marketplace>? = listOf()
        ) {
            /**
             * One recipe linked to the product, carrying its category name alongside the category
             * id.
             */
            data class Resep(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("judul")
                var judul: String? = "",
                @SerializedName("id_kategori_resep")
                var idKategoriResep: Int? = 0,
                @SerializedName("kategori_resep")
                var kategoriResep: String? = "",
                @SerializedName("url_gambar")
                var urlGambar: String? = "",
                @SerializedName("pembuat_resep")
                var pembuatResep: String? = ""
            )

            /**
             * A missing available key leaves the marketplace link marked as unavailable, because
             * the default is false.
             */
            data class Marketplace(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("url_logo")
                var urlLogo: String? = "",
                @SerializedName("available")
                var available: Boolean? = false,
                @SerializedName("url_pembelian")
                var urlPembelian: String? = ""
            )
        }
    }
}
