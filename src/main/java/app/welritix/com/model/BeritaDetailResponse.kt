/*
 * Describes a JSON reply for one article that Gson fills through the SerializedName keys: a
 * status, a message, and a data object holding the article with its image and video URLs,
 * highlight and content texts, and a list of other articles.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also builds a no-argument constructor, and a key
 * missing from the JSON keeps its default value.
 */
data class BeritaDetailResponse(
    @SerializedName("status") var status: Int? = 0,
    @SerializedName("message") var message: String? = "",
    @SerializedName("data") var data: Data? = Data()
)
{
    data class Data(
        @SerializedName("article") var article: Article? = Article()
    ) {
        data class Article(
            @SerializedName("id") var id: Int? = 0,
            @SerializedName("judul") var judul: String? = "",
            @SerializedName("url_gambar") var urlGambar: String? = "",
            @SerializedName("url_video") var urlVideo: String? = "",
            @SerializedName("teks_highlight") var teksHighlight: String? = "",
            @SerializedName("teks_konten") var teksKonten: String? = "",
            @SerializedName("artikel_lainnya") var artikelLainnya: List<ArtikelLainnya>? = emptyList()
        ) {
            /**
             * Each entry in the other-articles list keeps only the id, title and image URL, the
             * same keys that Article uses.
             */
            data class ArtikelLainnya(
                @SerializedName("id") var id: Int? = 0,
                @SerializedName("judul") var judul: String? = "",
                @SerializedName("url_gambar") var urlGambar: String? = ""
            )
        }
    }

}
