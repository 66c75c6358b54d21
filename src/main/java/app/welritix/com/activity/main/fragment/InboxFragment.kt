package app.welritix.com.activity.main.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.welritix.com.R
import app.welritix.com.activity.BaseFragment
import app.welritix.com.activity.inbox.InboxActivity
import app.welritix.com.activity.main.item.InboxItem
import app.welritix.com.activity.main.item.InboxListener
import app.welritix.com.model.InboxActionResponse
import app.welritix.com.model.ListInboxResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import kotlinx.android.synthetic.main.fragment_inbox.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the signed-in user's inbox as a list, reloads it from the API whenever the fragment is
 * created or resumed, opens a message in InboxActivity (marking it read first), and deletes every
 * listed message through a confirm dialog followed by a result dialog.
 */
class InboxFragment : BaseFragment() {

    /**
     * Built on the first call to showDeleteDialog and reused afterwards, so its listeners are
     * wired only once.
     */
    private var deleteDialog: Dialog? = null
    private var deletedDialog: Dialog? = null
    /**
     * Comma-joined ids of the messages in the last loaded list, rebuilt by prosesInbox and sent as
     * the id by initInboxAsDelete; for example, ids 5 and 9 give "5,9,".
     */
    private var idDeleteInbox = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inbox, container, false)
    }

    /**
     * Starts the first load. onResume also calls initInbox, so the first display sends two list
     * requests.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initInbox()
        mFirebaseAnalytics.logEvent("InboxFragment", Utils.createBundle("InboxFragment"))
    }

    /**
     * The title and button setup runs only when the dialog is first created; later calls just show
     * the same instance.
     */
    fun showDeleteDialog() {

        if (deleteDialog == null) {
            deleteDialog = Dialog(activity as Context)
            deleteDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            deleteDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            deleteDialog?.setCancelable(true)
            deleteDialog?.setContentView(R.layout.dialog_inbox_delete)

            val judul = deleteDialog?.findViewById<TextView>(R.id.judul_inbox_delete)
            judul?.text = "Apakah anda yakin mau menghapus semua pesan ?"

            val batal = deleteDialog?.findViewById<Button>(R.id.delete_inbox_batal_btn)
            batal?.setOnClickListener {
                deleteDialog?.dismiss()
            }

            val delete = deleteDialog?.findViewById<Button>(R.id.delete_inbox_btn)
            delete?.setOnClickListener {
                // Sends the ids from the most recent load. The dialog stays open until the
                // response arrives.
                initInboxAsDelete()
            }
        }

        deleteDialog?.show()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, so read state changed in InboxActivity shows up
        // here.
        initInbox()
    }

    fun gotoDetailInbox(inbox: ListInboxResponse.Data.Inbox) {
        // The read request is asynchronous and is not awaited, so InboxActivity starts before the
        // server confirms.
        initInboxAsRead(inbox)
        val intent = Intent(activity, InboxActivity::class.java)
        // The id is passed as a String under the "idInbox" key.
        intent.putExtra("idInbox", inbox.id.toString())
        startActivity(intent)
    }

    fun initInboxAsRead(inbox: ListInboxResponse.Data.Inbox) {
        // Only entries with status 0 send a request; any other status opens the detail with no API
        // call.
        if (inbox.status == 0) {
            // Throws if the entry has no id.
            val inboxId = inbox.id!!.toString()
            repoApiServices.markAsReadInbox(
                token = "Bearer ${userData.apiToken}",
                id = inboxId
            )
                .enqueue(object : Callback<InboxActionResponse> {
                    override fun onResponse(
                        call: Call<InboxActionResponse>,
                        response: Response<InboxActionResponse>
                    ) {
                        if (response.isSuccessful) {
                            val rsp = response.body()
                            if (rsp?.status == 200) {
                                // Reloads the list so the changed status is shown.
                                initInbox()
                            } else {
                                showToast(rsp?.message)
                            }

                        } else {
                            // Non-2xx HTTP answers are passed by code to catchErrorRetrofit; the
                            // list is not reloaded.
                            catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<InboxActionResponse>, t: Throwable) {
                        showToast("Terjadi kesalahan, ${t.localizedMessage}")
                    }
                })

        }
    }

    fun initInboxAsDelete() {
        repoApiServices.markAsDeleteInbox(
            token = "Bearer ${userData.apiToken}",
            id = idDeleteInbox
        )
            .enqueue(object : Callback<InboxActionResponse> {
                override fun onResponse(
                    call: Call<InboxActionResponse>,
                    response: Response<InboxActionResponse>
                ) {
                    if (response.isSuccessful) {
                        val rsp = response.body()
                        if (rsp?.status == 200) {
                            // On success the confirm dialog closes and the result dialog opens;
                            // the list is reloaded only when that dialog's back button is pressed.
                            deleteDialog?.dismiss()
                            showDeletedDialog()
                        } else {
                            deleteDialog?.dismiss()
                            showToast(rsp?.message)
                        }

                    } else {
                        // On an HTTP error the confirm dialog stays open.
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<InboxActionResponse>, t: Throwable) {
                    showToast("Terjadi kesalahan, ${t.localizedMessage}")
                }
            })
    }

    /**
     * Created once like deleteDialog; its back button both dismisses it and reloads the list.
     */
    fun showDeletedDialog() {
        if (deletedDialog == null) {
            deletedDialog = Dialog(activity as Context)
            deletedDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            deletedDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            deletedDialog?.setCancelable(true)
            deletedDialog?.setContentView(R.layout.dialog_inbox_deleted)

            val judul = deletedDialog?.findViewById<TextView>(R.id.judul_inbox_deleted)
            judul?.text = "Semua Pesan telah berhasil terhapus."

            val back = deletedDialog?.findViewById<Button>(R.id.btn_inbox_deleted_back)
            back?.setOnClickListener {
                deletedDialog?.dismiss()
                initInbox()
            }
        }

        deletedDialog?.show()
    }

    private fun initInbox() {
        // With no logged-in user no request is sent and the current view is left unchanged.
        if (userData.loggedIn) {
            repoApiServices.getInbox(token = "Bearer ${userData.apiToken}")
                .enqueue(object : Callback<ListInboxResponse> {
                    override fun onResponse(
                        call: Call<ListInboxResponse>,
                        response: Response<ListInboxResponse>
                    ) {
                        // The screen may be gone by the time the answer comes.
                        view ?: return
                        if (response.isSuccessful) {
                            val rspObj = response.body()
                            // Requires both an HTTP success and a status field of 200 in the body.
                            if (response.body()?.status == 200) {
                                // The !! cannot fail here, because a status of 200 implies the
                                // body was non-null.
                                prosesInbox(rspObj!!)
                            } else {
                                // Covers a successful HTTP call whose body carries a different
                                // status; the message is shown as is.
                                showToast(response.body()?.message)
                            }
                        } else {
                            catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<ListInboxResponse>, t: Throwable) {
                        view ?: return
                        showToast(t.localizedMessage)
                    }
                })
        }
    }

    fun prosesInbox(listInboxResponse: ListInboxResponse) {

        // A fresh adapter and id list on every load replace the previous ones instead of appending
        // to them.
        val inboxAdapter = GroupAdapter<GroupieViewHolder>()
        // Cleared before each rebuild so the ids from earlier loads do not pile up.
        idDeleteInbox = ""
        // Throws if data or its inbox list is null. An empty list shows the empty-state image and
        // hides the RecyclerView. This branch sets no delete-button listener.
        if (listInboxResponse.data?.inbox!!.isNullOrEmpty()) {
            visible(requireView().img_inbox_empty)
            requireView().inboxLinearLayout.setBackgroundResource(R.color.panelCode)
            gone(requireView().rv_list_inbox)
        } else {

            //Hapus semua Inbox
            requireView().delete_button.setOnClickListener {
                showDeleteDialog()
            }

            gone(requireView().img_inbox_empty)
            visible(requireView().rv_list_inbox)
            requireView().inboxLinearLayout.setBackgroundResource(R.color.transparant_100)

            // Replaces the layout manager and adapter on every load; nested scrolling is off so
            // the list scrolls with its parent.
            requireView().rv_list_inbox.apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = inboxAdapter
                this.isNestedScrollingEnabled = false
            }

            listInboxResponse.data?.inbox?.forEach {
                // Each id is appended with a trailing comma, in server order. A null entry or id
                // throws here.
                idDeleteInbox = idDeleteInbox.plus(it?.id!!.toString()).plus(",")
                inboxAdapter.add(InboxItem(it!!, object : InboxListener {
                    override fun onInboxClicked(inbox: ListInboxResponse.Data.Inbox) {
                        // A row click goes through gotoDetailInbox, so unread rows are marked read
                        // before opening.
                        gotoDetailInbox(inbox)
                    }
                }))
            }

            // Sent after all items are added, so the RecyclerView draws the whole list at once.
            inboxAdapter.notifyDataSetChanged()

        }
    }
}
