/*
 * Shows one point-history entry as a row with the activity name, its creation time as given, and a
 * signed point amount.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.R
import app.welritix.com.model.RiwayatPoinResponse
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_poin_riwayat.view.*

class PoinItem(
    private val poinItem: RiwayatPoinResponse.Data.Point
): Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_poin_aktivitas.text = poinItem.namaAktivitas
        viewHolder.itemView.tv_poin_tgl.text = poinItem.creationDatetime

        // Only jenisAktivitas equal to 1 gets a plus sign: with poin 50, 1 prints "+ 50", while 2
        // or null prints "- 50".
        if (poinItem.jenisAktivitas == null || poinItem.jenisAktivitas != 1){
            viewHolder.itemView.tv_poin_jml.text = "- ${poinItem.poin}"
        }else{
            viewHolder.itemView.tv_poin_jml.text = "+ ${poinItem.poin}"
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_poin_riwayat
    }
}
