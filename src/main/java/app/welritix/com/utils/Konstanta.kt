/*
 * Holds shared constants: two base addresses for remote requests, recipe categories with numeric
 * ids, string keys and values, and request codes paired by name with result extra keys.
 * RECIPE_CATEGORY maps an id back to its entry through a table built once from values().
 */
package app.welritix.com.utils

object Konstanta {
    const val MapURL: String = "https://maps.googleapis.com/maps/api/place/findplacefromtext/"

    const val BaseURL: String = "https://api-host.example/api/"

    /**
     * Each entry carries a numeric id, a short code and a display name; ids 1 to 3 are distinct,
     * so the lookup table keeps one entry per id.
     */
    enum class RECIPE_CATEGORY(val id: Int,
                               val code: String,
                               val nama: String)
    {
        RECIPE(1,"recipe","Resep"),
        TIPS(2,"tips","Tips"),
        INSPIRATION(3,"inspiration","Inspirasi");

        // Lookup table from id to category
        private object Cache {
            /**
             * Filled in init on first access to Cache, so the table exists before any lookup reads
             * it.
             */
            val CACHE = HashMap<Int,RECIPE_CATEGORY>()

            init {
                for (v in RECIPE_CATEGORY.values()) {
                    CACHE[v.id] = v
                }
            }
        }

        companion object {
            /**
             * Returns the entry with that id, or null for an unknown id; for example,
             * getSortCode(2) gives TIPS and getSortCode(4) gives null.
             */
            fun getSortCode(id: Int) = Cache.CACHE[id]
        }
    }

    const val BeritaList: String = "BeritaList"
    const val InboxList: String = "InboxList"
    const val ProdukList: String = "ProdukList"
    const val ResepList: String = "ResepList"

    const val Inbox = "Inbox"
    const val Berita = "Berita"
    const val Redeem = "Redeem"
    const val Produk = "Produk"
    const val Reward = "Reward"
    const val Resep = "Resep"

    const val REGISTER = "REGISTER"
    const val REDEEM = "REDEEM"
    const val PENDING = "PENDING"
    const val NOMOR_PONSEL = "NOMOR_PONSEL"
    const val POIN_REDEEM = "POIN_REDEEM"
    const val CATEGORY = "CATEGORY"
    const val ID_BERITA = "idBerita"
    const val ID_INBOX = "idInbox"
    const val ID_RESEP = "idResep"
    const val ID_PRODUK = "idProduk"
    const val ID_STORE = "idStore"
    const val ID_REWARD = "idReward"
    const val URL_VIDEO = "urlVideo"
    const val STATUS = "STATUS"
    const val TARGET = "TARGET"

    const val action = "click_action"

    const val LOCATION_SET_EXTRA = "location_result"
    /**
     * Pairs with LOCATION_SET_EXTRA, as SORT_REQUEST pairs with SORT_EXTRA.
     */
    const val LOCATION_SET_REQUEST = 22050

    const val SORT_EXTRA = "sort_result"
    const val SORT_REQUEST = 29559
}
