/*
 * Gson shape of the article list, each article with an id, a judul and two URLs, urlGambar and
 * urlVideo.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class ListBeritaResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    data class Data(
            @SerializedName("article")
            var article: List<Article?>? = listOf()
    ) {
        /**
         * Each field falls back to its default when its key is absent, so a missing url_video
         * reads as an empty string, not null.
         */
        data class Article(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("judul")
                var judul: String? = "",
                @SerializedName("url_gambar")
                var urlGambar: String? = "",
                @SerializedName("url_video")
                var urlVideo: String? = ""
        )
    }
}
