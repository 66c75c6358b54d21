/*
 * Gson shape of the category list, each category having an id and a namaJenisToko.
 */
package app.welritix.com.model

import com.google.gson.annotations.SerializedName

data class JenisTokoResponse(
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("data")
        var data: Data? = Data()
) {
    /**
     * A missing category key leaves an empty list; a JSON null makes it null.
     */
    data class Data(
            @SerializedName("category")
            var category: List<Category?>? = listOf()
    ) {
        /**
         * toString gives the name, which is what a spinner of categories shows.
         */
        data class Category(
                @SerializedName("id")
                var id: Int? = 0,
                @SerializedName("nama_jenis_toko")
                var namaJenisToko: String? = ""
        ) {
            /**
             * A null name prints as an empty string rather than the text null.
             */
            override fun toString(): String = namaJenisToko ?: ""
        }
    }
}
