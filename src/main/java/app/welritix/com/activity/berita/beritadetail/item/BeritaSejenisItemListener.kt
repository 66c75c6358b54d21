/*
 * Callback through which BeritaSejenisItem reports which related entry was tapped.
 */
package app.welritix.com.activity.berita.beritadetail.item

import app.welritix.com.model.BeritaDetailResponse

interface BeritaSejenisItemListener {
    fun onBeritaClicked(berita: BeritaDetailResponse.Data.Article.ArtikelLainnya)
}
