/*
 * Models a recipe-list reply as Gson maps it, with status and message beside a data object holding
 * a recipe array; all-default parameters give Gson a no-argument constructor, so missing keys keep
 * their defaults.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ListResepResponse(
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("data")
    var data: Data? = Data()
) {
    data class Data(
        @SerializedName("recipe")
        var recipe: List<Recipe>? = listOf()
    ) {
        /**
         * Like Product, each entry carries its category both as an id and as a name.
         */
        data class Recipe(
            @SerializedName("id")
            var id: Int? = 0,
            @SerializedName("judul")
            var judul: String? = "",
            @SerializedName("id_kategori_resep")
            var idKategoriResep: Int? = 0,
            @SerializedName("url_video")
            var urlVideo: String? = "",
            @SerializedName("kategori_resep")
            var kategoriResep: String? = "",
            @SerializedName("url_gambar")
            var urlGambar: String? = "",
            @SerializedName("pembuat_resep")
            var pembuatResep: String? = ""
        )
    }
}
