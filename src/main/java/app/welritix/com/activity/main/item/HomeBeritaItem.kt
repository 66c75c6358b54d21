/*
 * Groupie list row for one news article. bind fills in the title, loads the article picture with
 * Picasso, shows or hides the video marker, and forwards card taps to a HomeBeritaListener. A new
 * click listener is set on every bind, so a recycled row reports the article it currently shows.
 */
package app.welritix.com.activity.main.item

import android.view.View
import app.welritix.com.R
import app.welritix.com.model.ListBeritaResponse
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_home_berita.view.*

class HomeBeritaItem(private val beritaItem: ListBeritaResponse.Data.Article, private val listener: HomeBeritaListener) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_home_berita_judul.text = beritaItem.judul
        val gambar = beritaItem.urlGambar

        // A null URL skips image loading entirely. An empty one shows the no_image drawable, and a
        // failed remote load falls back to ico_toko.
        if (gambar != null) {
            if (gambar.isNotEmpty()) {
                Picasso.get()
                        .load(gambar)
                        .error(R.drawable.ico_toko)
                        .into(viewHolder.itemView.img_home_berita)
            }else {
                Picasso.get()
                        .load(R.drawable.no_image)
                        .into(viewHolder.itemView.img_home_berita)
            }
        }

        val video = beritaItem.urlVideo

        // A null video URL leaves the marker's visibility as it was. A non-empty URL shows it, and
        // an empty one hides it.
        if (video != null) {
            if (video.isNotEmpty()) {
                viewHolder.itemView.img_video.visible()
            } else {
                viewHolder.itemView.img_video.gone()
            }
        }

        viewHolder.itemView.card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.onBeritaClicked(beritaItem)
            }
        })
    }

    override fun getLayout()= R.layout.item_home_berita
}
