/*
 * Binds one reward entry into an item_hadiah_list row for a Groupie list. It shows the name, point
 * count and picture, and sends a tap on the whole row to a ListHadiahListener. Picasso loads the
 * picture again on each bind.
 */
package app.welritix.com.activity.reward.item

import app.welritix.com.R
import app.welritix.com.model.HadiahListResponse
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_hadiah_list.view.*

class ListHadiahItem(private val hadiahItem: HadiahListResponse.Data.Reward, private val listener: ListHadiahListener) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tv_hadiah_title.text = hadiahItem.namaHadiah
            // The point count gets a " Poin" suffix, so poin 250 shows as "250 Poin".
            tv_hadiah_poin.text = "${hadiahItem.poin} Poin"

            // A null or empty URL shows no_image and a failed load shows ico_toko.
            hadiahItem.urlFotoHadiah?.let { urlFotoHadiah ->
                if (urlFotoHadiah.isNotEmpty()) {
                    Picasso.get().load(urlFotoHadiah).error(R.drawable.ico_toko).into(img_hadiah)
                } else {
                    Picasso.get().load(R.drawable.no_image).into(img_hadiah)
                }
            } ?: Picasso.get().load(R.drawable.no_image).into(img_hadiah)

            // The listener gets the same reward object that this item was constructed with.
            setOnClickListener {
                listener.onHadiahClicked(hadiahItem)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_hadiah_list
    }
}
