/*
 * Callback through which ListBeritaItem reports the tapped article.
 */
package app.welritix.com.activity.berita.item

import app.welritix.com.model.ListBeritaResponse

interface ListBeritaListener {
    fun onBeritaClicked(berita: ListBeritaResponse.Data.Article)
}
