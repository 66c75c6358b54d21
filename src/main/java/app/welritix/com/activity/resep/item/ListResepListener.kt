package app.welritix.com.activity.resep.item

import app.welritix.com.model.ListResepResponse

/**
 * Callbacks from recipe rows: a tap on the row, or on its video badge.
 */
interface ListResepListener {
    fun onResepClicked(resep: ListResepResponse.Data.Recipe)
    fun onVideoClicked(url: String)
}
