/*
 * Receives taps on similar-recipe rows, along with the tapped entry.
 */
package app.welritix.com.activity.resep.resepdetail.item

import app.welritix.com.model.ResepDetailResponse

interface ResepSejenisItemListener {
    fun onResepClicked(resep: ResepDetailResponse.Data.Recipe.ResepSejenis)
}
