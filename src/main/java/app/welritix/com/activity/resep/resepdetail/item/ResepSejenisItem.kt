/*
 * Binds one similar-recipe entry from a recipe detail response into an item_home_resep row for a
 * Groupie list. It fills title, author and category, loads the picture with Picasso, and passes
 * card taps to a ResepSejenisItemListener.
 */
package app.welritix.com.activity.resep.resepdetail.item

import app.welritix.com.R
import app.welritix.com.model.ResepDetailResponse
import app.welritix.com.utils.gone
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_home_resep.view.*

class ResepSejenisItem(private val resepItem: ResepDetailResponse.Data.Recipe.ResepSejenis, private val listener: ResepSejenisItemListener) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tv_home_resep_name.text = resepItem.judul
            tv_home_resep_author.text = resepItem.pembuatResep
            tv_home_resep_kat.text = resepItem.kategoriResep
            // The video icon is hidden on every bind, whatever the entry holds.
            img_video.gone()

            // An empty URL loads no_image and a failed load shows ico_toko; a null URL starts no
            // load.
            resepItem.urlGambar?.let { urlGambar ->
                if (urlGambar.isNotEmpty()) {
                    Picasso.get().load(urlGambar).error(R.drawable.ico_toko).into(img_home_resep)
                } else {
                    Picasso.get().load(R.drawable.no_image).into(img_home_resep)
                }
            }

            // Only the card view takes the tap, and it passes back the entry this item was built
            // from.
            card.setOnClickListener {
                listener.onResepClicked(resepItem)
            }

        }
    }

    override fun getLayout(): Int {
        return R.layout.item_home_resep
    }
}
