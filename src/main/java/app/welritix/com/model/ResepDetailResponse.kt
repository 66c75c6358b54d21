/*
 * Gson maps a recipe-detail JSON response onto nested data classes whose nesting mirrors the JSON,
 * with @SerializedName binding each property to its snake_case key. Every constructor parameter
 * has a default, so Kotlin emits a no-argument constructor: keys missing from the JSON keep these
 * defaults, while an explicit JSON null still leaves the property null.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * Top-level envelope holding a status code, a message and a data wrapper.
 */
data class ResepDetailResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data()
) {
    /**
     * Wraps the single recipe found under the "recipe" key.
     */
    data class Data(
        @SerializedName("recipe")
        var recipe: Recipe? = Recipe()
    ) {
        /**
         * Ingredients and steps come in two forms, flat string lists (bahan, langkah) and named
         * groups, so the model accepts either shape. The element types of langkah, langkahGroup
         * and resepSejenis are nullable, so readers must skip null entries.
         */
        data class Recipe(
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("judul")
            var judul: String? = "",
            @SerializedName("id_kategori_resep")
            var idKategoriResep: Int? = 0,
            @SerializedName("durasi")
            var durasi: String? = "",
            @SerializedName("porsi_minimal")
            var porsiMinimal: Int? = 0,
            @SerializedName("porsi_maksimal")
            var porsiMaksimal: Int? = 0,
            @SerializedName("tingkat_kesulitan")
            var tingkatKesulitan: String? = "",
            @SerializedName("keterangan")
            var keterangan: String? = "",
            @SerializedName("url_video")
            var urlVideo: String? = "",
            @SerializedName("kategori_resep")
            var kategoriResep: String? = "",
            @SerializedName("pembuat_resep")
            var pembuatResep: String? = "",
            @SerializedName("galeri")
            var galeri: List<String>? = listOf(),
            @SerializedName("bahan")
            var bahan: List<String>? = listOf(),
            @SerializedName("bahan_group")
            var bahanGroup: List<BahanGroup>? = listOf(),
            @SerializedName("langkah")
            var langkah: List<String?>? = listOf(),
            @SerializedName("langkah_group")
            var langkahGroup: List<LangkahGroup?>? = listOf(),
            @SerializedName("resep_sejenis")
            var resepSejenis: List<ResepSejenis?>? = listOf()
        ) {
            // The class lists itself through its own bahanGroup field, which is read from the same
            // "bahan_group" key as the recipe's top-level list. Groups can therefore nest to any
            // depth, and code that walks them has to recurse and allow for null lists.
            data class BahanGroup(
                @SerializedName("nama")
                var nama: String? = "",
                @SerializedName("bahan_group")
                var bahanGroup: List<BahanGroup?>? = listOf(),
                @SerializedName("bahan")
                var bahan: List<Bahan?>? = listOf()
            ) {
                /**
                 * A single ingredient line. When id_produk is absent, idProduk stays 0.
                 */
                data class Bahan(
                    @SerializedName("nama")
                    var nama: String? = "",
                    @SerializedName("nama_produk")
                    var namaProduk: String? = "",
                    @SerializedName("id_produk")
                    var idProduk: Int? = 0
                )
            }

            // A named group of step strings that holds no subgroups, unlike BahanGroup.
            data class LangkahGroup(
                @SerializedName("nama")
                var nama: String? = "",
                @SerializedName("langkah")
                var langkah: List<String?>? = listOf()
            )

            // A summary of a related recipe with one image URL, where Recipe carries a galeri list
            // instead.
            data class ResepSejenis(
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
        }
    }
}
