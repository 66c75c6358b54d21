/*
 * Binds one HadiahSayaResponse reward into an item_home_hadiah row for a Groupie list. It shows
 * the name, the points with a " Poin" suffix, the photo and the status text, and passes row taps
 * to the listener given at construction.
 */
package app.welritix.com.activity.reward.item

import app.welritix.com.R
import app.welritix.com.model.HadiahSayaResponse
import app.welritix.com.utils.visible
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_home_hadiah.view.*

class ListHadiahItemSayaAll(
    private val hadiahItem: HadiahSayaResponse.Data.Reward,
    private val listener: ListHadiahSayaAllListener
) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_hadiah_title.text = hadiahItem.namaHadiah
        viewHolder.itemView.tv_hadiah_poin.text = "${hadiahItem.poin} Poin"

        // A null urlFotoHadiah skips this whole block, so img_hadiah is left untouched.
        hadiahItem.urlFotoHadiah?.let {
            if(it.isNotEmpty()){
                // A non-empty URL is loaded, and ico_toko replaces it if the load fails.
                Picasso.get().load(it)
                        .error(R.drawable.ico_toko)
                        .into(viewHolder.itemView.img_hadiah)
            }else{
                Picasso.get().load(R.drawable.no_image)
                        .into(viewHolder.itemView.img_hadiah)
            }
        }

        viewHolder.itemView.setOnClickListener {
            listener.onHadiahClicked(hadiahItem)
        }

        viewHolder.itemView.tv_reward_status.visible()

        viewHolder.itemView.tv_reward_status.text = hadiahItem.statusText
    }

    override fun getLayout(): Int {
        return R.layout.item_home_hadiah
    }
}
