/*
 * Shows one place candidate as a Groupie row: bind puts its name and formatted address into the
 * item_loc_select views and sends a tap on the row root back to the listener with that candidate.
 */
package app.welritix.com.activity.location.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.welritix.com.R
import app.welritix.com.model.MapsResponse

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class AlamatItem(
    private val candidate: MapsResponse.Candidate,
    private val listener: AlamatListener
) : Item() {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        with(viewHolder) {
            itemView.findViewById<TextView>(R.id.location_select_1_name).text = candidate.name
            itemView.findViewById<TextView>(R.id.location_select_1_address).text =
                candidate.formattedAddress
            // Set again on every bind, so a recycled row reports its current candidate.
            itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener {
                listener.onListClicked(candidate)
            }
        }
    }

    override fun getLayout(): Int = R.layout.item_loc_select
}
