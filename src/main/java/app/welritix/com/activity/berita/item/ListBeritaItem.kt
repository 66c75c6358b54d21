/*
 * Binds one article from a list response into a row: title text, a Picasso-loaded thumbnail, and a
 * video marker that is shown when the article has a video URL. A click anywhere on the row passes
 * the article to the ListBeritaListener. It follows the same image rules as BeritaSejenisItem, but
 * the whole row is the click target rather than an inner card.
 */
package app.welritix.com.activity.berita.item

import android.widget.ImageView
import android.widget.TextView

import app.welritix.com.R
import app.welritix.com.model.ListBeritaResponse
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class ListBeritaItem(
    private val beritaItem: ListBeritaResponse.Data.Article,
    private val listener: ListBeritaListener
) : Item() {

    override fun getLayout(): Int = R.layout.item_berita_list

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.article_list_card_view_title).text =
            beritaItem.judul

        // Null skips loading entirely, empty shows no_image, and a failed load of a non-empty URL
        // shows ico_toko.
        val imagePath: String? = beritaItem.urlGambar

        if (imagePath != null) {
            if (imagePath.isNotEmpty()) {
                Picasso.get()
                    .load(imagePath)
                    .error(R.drawable.ico_toko)
                    .into(viewHolder.itemView.findViewById(R.id.article_list_card_view_img) as ImageView)
            } else {
                Picasso.get()
                    .load(R.drawable.no_image)
                    .into(viewHolder.itemView.findViewById(R.id.article_list_card_view_img) as ImageView)
            }
        }

        val video = viewHolder.itemView.findViewById<ImageView>(R.id.img_video)
        val videoPath = beritaItem.urlVideo
        // A null urlVideo leaves the marker's visibility unchanged, while an empty one hides it
        // with gone().
        if (videoPath != null) {
            if (videoPath.isNotEmpty()) {
                video.visible()
            } else {
                video.gone()
            }
        }

        viewHolder.itemView.setOnClickListener {
            listener.onBeritaClicked(beritaItem)
        }
    }
}
