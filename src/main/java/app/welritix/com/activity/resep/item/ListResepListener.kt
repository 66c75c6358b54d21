package app.welritix.com.activity.resep.item

import app.welritix.com.model.ListResepResponse

/**
 * Callbacks from recipe rows. ListResepItem only ever calls onResepClicked.
 */
interface ListResepListener {
    fun onResepClicked(resep: ListResepResponse.Data.Recipe)
    fun onVideoClicked(url: String)
}
