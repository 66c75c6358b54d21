/*
 * Callback through which inbox rows hand the tapped message to the host.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.model.ListInboxResponse

interface InboxListener {
    fun onInboxClicked(inbox: ListInboxResponse.Data.Inbox)
}
