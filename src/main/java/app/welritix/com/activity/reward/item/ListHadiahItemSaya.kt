/*
 * Binds a reward from a HadiahSayaResponse into the item_hadiah_list layout, showing its name,
 * points, picture and a status line. A tap on the row goes to a ListHadiahSayaListener.
 */
package app.welritix.com.activity.reward.item

import app.welritix.com.R
import app.welritix.com.model.HadiahSayaResponse
import app.welritix.com.utils.visible
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_hadiah_list.view.*

class ListHadiahItemSaya(private val hadiahItem: HadiahSayaResponse.Data.Reward, private val listener: ListHadiahSayaListener) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.apply {
            tv_hadiah_title.text = hadiahItem.namaHadiah
            tv_hadiah_poin.text = "${hadiahItem.poin} Poin"

            // A null URL starts no load, an empty one shows no_image, and a failed load shows
            // ico_toko.
            hadiahItem.urlFotoHadiah?.let { urlFotoHadiah ->
                if (urlFotoHadiah.isNotEmpty()) {
                    Picasso.get().load(urlFotoHadiah).error(R.drawable.ico_toko).into(img_hadiah)
                } else {
                    Picasso.get().load(R.drawable.no_image).into(img_hadiah)
                }
            }

            setOnClickListener {
                listener.onHadiahClicked(hadiahItem)
            }

            // ListHadiahItem binds the same layout without touching this view; here it is made
            // visible and filled from statusText.
            tv_reward_status.visible()
            tv_reward_status.text = hadiahItem.statusText
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_hadiah_list
    }
}
