/*
 * Callback for a tapped news row, receiving the article bound to it.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.model.ListBeritaResponse

interface HomeBeritaListener {
    fun onBeritaClicked(berita: ListBeritaResponse.Data.Article)
}
