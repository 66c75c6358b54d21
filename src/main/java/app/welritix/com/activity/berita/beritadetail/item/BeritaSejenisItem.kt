/*
 * Binds one related-article entry from a detail response into a card row. It shows the title,
 * loads the image with Picasso, and passes the tapped entry to the BeritaSejenisItemListener
 * supplied when the item is created.
 */
package app.welritix.com.activity.berita.beritadetail.item

import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.welritix.com.R
import app.welritix.com.model.BeritaDetailResponse

import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class BeritaSejenisItem(
    private val beritaItem: BeritaDetailResponse.Data.Article.ArtikelLainnya,
    private val listener: BeritaSejenisItemListener
) : Item() {

    override fun getLayout(): Int = R.layout.item_berita_sejenis

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tv_berita_sejenis_title).text =
            beritaItem.judul

        // A null URL makes no Picasso call, so the image view keeps whatever it already holds. An
        // empty URL loads no_image, and a non-empty one falls back to ico_toko if loading fails.
        val imagePath: String? = beritaItem.urlGambar

        if (imagePath != null) {
            if (imagePath.isNotEmpty()) {
                Picasso.get()
                    .load(imagePath)
                    .error(R.drawable.ico_toko)
                    .into(viewHolder.itemView.findViewById(R.id.img_berita_sejenis) as ImageView)
            } else {
                Picasso.get()
                    .load(R.drawable.no_image)
                    .into(viewHolder.itemView.findViewById(R.id.img_berita_sejenis) as ImageView)
            }
        }

        viewHolder.itemView.findViewById<CardView>(R.id.card).setOnClickListener {
            listener.onBeritaClicked(beritaItem)
        }
    }
}
