/*
 * Binds one inbox message into a Groupie row, showing its title and highlight text and styling the
 * row by its status, then passes row taps to an InboxListener.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.R
import app.welritix.com.model.ListInboxResponse
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_inbox.view.*

class InboxItem(
    private val inboxItem: ListInboxResponse.Data.Inbox,
    private val listener: InboxListener
): Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_judul_inbox.text = inboxItem.judul
        viewHolder.itemView.tv_highlight_inbox.text = inboxItem.highlight

        // Status 0 gets the active inbox icon on the primary colour, and status 1 gets
        // icon_inbox_open on the inboxPanel colour; any other status sets neither icon nor
        // background.
        if (inboxItem.status == 0){
            viewHolder.itemView.icon_inbox.setImageResource(R.drawable.nav_icon_inbox_active)
            viewHolder.itemView.layout_inbox_list.setBackgroundResource(R.color.colorPrimary)
        }else if (inboxItem.status == 1){
            viewHolder.itemView.icon_inbox.setImageResource(R.drawable.icon_inbox_open)
            viewHolder.itemView.layout_inbox_list.setBackgroundResource(R.color.inboxPanel)
        }

        viewHolder.itemView.setOnClickListener {
            listener.onInboxClicked(inboxItem)
        }
    }

    override fun getLayout(): Int {
        return R.layout.item_inbox
    }
}
