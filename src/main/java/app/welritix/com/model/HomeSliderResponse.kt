/*
 * Gson shape of the home slider: a list of images, each with a judul and a target that its type
 * selects.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class HomeSliderResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    /**
     * Unlike the other list replies, slider is a MutableList with non-null elements declared, so
     * Gson builds an ArrayList that can change in place; Gson does not enforce the non-null
     * element type.
     */
    data class Data(
            @SerializedName("slider")
            var slider: MutableList<Slider>? = mutableListOf()
    ) {
        /**
         * type 1 opens urlTarget in a browser, 2 a recipe and 3 an article by idTarget.
         */
        data class Slider(
                @SerializedName("url_gambar")
                var urlGambar: String? = "",
                @SerializedName("judul")
                var judul: String? = "",
                @SerializedName("type")
                var type: Int? = 0,
                @SerializedName("url_target")
                var urlTarget: String? = "",
                @SerializedName("id_target")
                var idTarget: Int? = 0
        )
    }
}
