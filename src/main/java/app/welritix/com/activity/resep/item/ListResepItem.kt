package app.welritix.com.activity.resep.item

import app.welritix.com.R
import app.welritix.com.model.ListResepResponse
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_resep_list.view.*

class ListResepItem(private val resepItem: ListResepResponse.Data.Recipe, private val listener: ListResepListener) : Item() {
    // Binds one recipe row. The whole row view, not a child view, takes the tap that opens the
    // recipe.
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tv_resep_list_title.text = resepItem.judul
            tv_resep_list_author.text = resepItem.pembuatResep
            tv_resep_list_kat.text = resepItem.kategoriResep

            // A null or empty video URL hides the icon, so a reused row does not keep the last
            // bind's icon.
            resepItem.urlVideo?.let { urlVideo ->
                if (urlVideo.isNotEmpty()) {
                    img_video.visible()
                } else {
                    img_video.gone()
                }
            } ?: img_video.gone()

            // A null or empty URL shows no_image, which also stops a load still pending for a reused
            // row, and a URL that fails to load falls back to ico_toko.
            resepItem.urlGambar?.let { urlGambar ->
                if (urlGambar.isNotEmpty()) {
                    Picasso.get().load(urlGambar).error(R.drawable.ico_toko).into(img_resep_list)
                } else {
                    Picasso.get().load(R.drawable.no_image).into(img_resep_list)
                }
            } ?: Picasso.get().load(R.drawable.no_image).into(img_resep_list)

            setOnClickListener {
                listener.onResepClicked(resepItem)
            }
            img_video.setOnClickListener {
                listener.onVideoClicked(resepItem.urlVideo.orEmpty())
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_resep_list
    }
}
