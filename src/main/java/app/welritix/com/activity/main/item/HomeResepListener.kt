/*
 * Callbacks through which recipe rows report a card tap or a video tap.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.model.ListResepResponse

interface HomeResepListener {
    fun onResepClicked(resep: ListResepResponse.Data.Recipe)
    fun onVideoClicked(url: String)
}
