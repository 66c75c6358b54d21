/*
 * Binds one recipe from the list response into a Groupie row: title, author and category text, a
 * cover image loaded through Picasso, and a video badge driven by the video URL. Taps are passed
 * to the HomeResepListener given by the host, so the row itself holds no navigation logic.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.R
import app.welritix.com.model.ListResepResponse
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_home_resep.view.*

class HomeResepItem(
    private val resepItem: ListResepResponse.Data.Recipe,
    private val listener: HomeResepListener
): Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_home_resep_name.text = resepItem.judul
        viewHolder.itemView.tv_home_resep_author.text = resepItem.pembuatResep
        viewHolder.itemView.tv_home_resep_kat.text = resepItem.kategoriResep

        resepItem.urlGambar?.let {
            if (it.isNotEmpty()){
                // A non-empty image URL is fetched remotely; if Picasso fails to load it, the
                // ico_toko drawable is shown instead.
                Picasso.get().load(it).error(R.drawable.ico_toko).into(viewHolder.itemView.img_home_resep)
            }else{
                Picasso.get().load(R.drawable.no_image).into(viewHolder.itemView.img_home_resep)
            }
        }

        resepItem.urlVideo?.let {
            if (it.isNotEmpty()){
                viewHolder.itemView.img_video.visible()
            }else{
                viewHolder.itemView.img_video.gone()
            }
        }

        // The card hands back the whole recipe model; the video badge hands on its URL.
        viewHolder.itemView.card.setOnClickListener {
            listener.onResepClicked(resepItem)
        }
        viewHolder.itemView.img_video.setOnClickListener {
            // orEmpty turns a null video URL into an empty string, so the listener always receives
            // a non-null value.
            listener.onVideoClicked(resepItem.urlVideo.orEmpty())
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_home_resep
    }
}
