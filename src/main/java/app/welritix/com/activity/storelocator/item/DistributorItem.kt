/*
 * Shows one distributor's namaToko and alamat as a Groupie list row, and reports taps on the row
 * to a listener.
 */
package app.welritix.com.activity.storelocator.item

import app.welritix.com.R
import app.welritix.com.model.DistributorListResponse

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.item_distributor_loc_select.view.*

class DistributorItem(
    private val distributor : DistributorListResponse.Data.Distributor,
    private val listener: DistributorListener) : Item() {

    override fun getLayout() = R.layout.item_distributor_loc_select

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.location_distributor_select_1_name.text = distributor.namaToko
        viewHolder.itemView.location_distributor_select_1_address.text = distributor.alamat
        // The whole root view is the tap target. It returns the same distributor object the item
        // was built with, so the listener needs no lookup by position.
        viewHolder.itemView.root_ditributor.setOnClickListener {
            listener.onListClicked(distributor)
        }
    }
}
