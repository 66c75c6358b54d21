/*
 * Groupie list row for one reward. bind shows the reward name, its point cost and its photo, then
 * hands taps on the whole row to a HomeHadiahListener. Every bind replaces the click listener, so
 * a recycled row reports the reward it now displays.
 */
package app.welritix.com.activity.main.item

import android.view.View
import app.welritix.com.R
import app.welritix.com.model.HadiahListResponse
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_hadiah_list.view.*

class HomeHadiahItem(private val hadiahItem: HadiahListResponse.Data.Reward, private val listener : HomeHadiahListener): Item() {
    override fun getLayout() = R.layout.item_hadiah_list
    override fun bind(viewHolder: ViewHolder, position: Int) {

        viewHolder.itemView.tv_hadiah_title.text = hadiahItem.namaHadiah
        // The point cost gets a suffix, so a poin of 500 reads "500 Poin".
        viewHolder.itemView.tv_hadiah_poin.text = "${hadiahItem.poin} Poin"

        val gambar = hadiahItem.urlFotoHadiah

        // A null photo URL loads nothing, an empty one shows no_image, and a failed download shows
        // ico_toko.
        if (gambar != null) {
            if (gambar.isNotEmpty()) {
                Picasso.get()
                        .load(gambar)
                        .error(R.drawable.ico_toko)
                        .into(viewHolder.itemView.img_hadiah)
            }else {
                Picasso.get()
                        .load(R.drawable.no_image)
                        .into(viewHolder.itemView.img_hadiah)
            }
        }

        // The listener sits on the row root rather than an inner card.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onHadiahClicked(hadiahItem)
            }
        })
    }

}
