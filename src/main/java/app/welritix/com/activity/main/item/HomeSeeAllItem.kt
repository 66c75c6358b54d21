/*
 * A clickable Groupie row whose layout resource is chosen by the caller; binding only wires a
 * whole-row tap to the see-all callback and shows no data.
 */
package app.welritix.com.activity.main.item

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class HomeSeeAllItem(
    private val listener: HomeSeeAllListener,
    private val layout: Int
): Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.setOnClickListener {
            listener.onSeeAllClicked()
        }
    }

    override fun getLayout(): Int {
        return layout
    }
}
