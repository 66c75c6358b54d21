/*
 * Shows one inbox message, looked up by the id passed in the launching intent, and lets the user
 * delete it. onCreate reads the id and starts the detail request, and its callback fills in the
 * image, title, HTML body and call-to-action button. The options menu opens a confirmation dialog,
 * and its confirm button sends the delete request. On a body status of 200 a second dialog
 * appears, and its button closes the activity. Both dialogs are built once and reused, and both
 * requests read the shared idInbox.
 */
package app.welritix.com.activity.inbox

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.widget.Button
import android.widget.TextView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.model.InboxActionResponse
import app.welritix.com.model.InboxDetailResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_inbox.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InboxActivity : BaseActivity() {

    /**
     * Set in onCreate before either request runs; both API calls send it as the message id.
     */
    private var idInbox: String = ""
    /**
     * Created on the first showDeleteDialog call and kept for reuse; the delete callback dismisses
     * it.
     */
    private var deleteDialog: Dialog? = null
    /**
     * Built lazily like deleteDialog; it is shown only after a successful delete.
     */
    private var deletedDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)

        Utils.setToolbar(this)

        // The launching intent must carry the "idInbox" extra, since the non-null assertion throws
        // when it is absent.
        idInbox = intent.getStringExtra("idInbox")!!

        initInbox()

        mFirebaseAnalytics.logEvent("Inbox", Utils.createBundle("Inbox"))
    }

    /**
     * Listeners are attached only while the dialog is first built, so later calls just show the
     * same instance.
     */
    fun showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = Dialog(this)
            deleteDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            deleteDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            deleteDialog?.setCancelable(true)
            deleteDialog?.setContentView(R.layout.dialog_inbox_delete)

            val judul = deleteDialog?.findViewById<TextView>(R.id.judul_inbox_delete)
            judul?.text = "Apakah anda yakin menghapus pesan ini ?"

            val batal = deleteDialog?.findViewById<Button>(R.id.delete_inbox_batal_btn)
            batal?.setOnClickListener{deleteDialog?.dismiss()}

            val delete = deleteDialog?.findViewById<Button>(R.id.delete_inbox_btn)
            // Confirm does not close the dialog here; the response callback dismisses it, and
            // onFailure leaves it open.
            delete?.setOnClickListener{initInboxAsDelete()}
        }
        deleteDialog?.show()
    }

    fun showDeletedDialog() {
        if (deletedDialog == null) {
            deletedDialog = Dialog(this)
            deletedDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            deletedDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            deletedDialog?.setCancelable(true)
            deletedDialog?.setContentView(R.layout.dialog_inbox_deleted)

            val judul = deletedDialog?.findViewById<TextView>(R.id.judul_inbox_deleted)
            judul?.text = "Pesan telah berhasil terhapus."

            val back = deletedDialog?.findViewById<Button>(R.id.btn_inbox_deleted_back)
            // Dismissing and then finishing returns the user to the previous screen once the
            // message is gone.
            back?.setOnClickListener{deletedDialog?.dismiss()
                                     finish()
                                    }
        }
        deletedDialog?.show()
    }

    /**
     * The delete needs both an HTTP success code and a body status of 200; any other HTTP code
     * goes to catchErrorRetrofit.
     */
    fun initInboxAsDelete() {
        val bearerToken = "Bearer ${userData.apiToken}"
        repoApiServices.markAsDeleteInbox(token = bearerToken, id = idInbox)
            .enqueue(object : Callback<InboxActionResponse> {
                override fun onResponse(call: Call<InboxActionResponse>, response: Response<InboxActionResponse>) {
                    if (response.isSuccessful) {
                        val data = response.body()
                        // A null body makes data?.status null, which fails this check and goes to
                        // the error branch.
                        if (data?.status == 200) {
                            deleteDialog?.dismiss()
                            showDeletedDialog()
                        } else {
                            deleteDialog?.dismiss()
                            // A missing body or message shows the generic error.
                            showToast(data?.message)
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<InboxActionResponse>, error: Throwable) {
                    showToast("Terjadi kesalahan, ${error.localizedMessage}")
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.delete_inbox, menu)
        // Returning true lets the delete menu appear in the toolbar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.inbox_delete -> {
                showDeleteDialog()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Progress is turned on before the request and off on every path: body status 200 or not, HTTP
     * error, or network failure.
     */
    fun initInbox() {
        showProgress(true)
        val bearerToken = "Bearer ${userData.apiToken}"
        repoApiServices.getDetailInbox(token = bearerToken, id = idInbox)
            .enqueue(object : Callback<InboxDetailResponse> {
                override fun onResponse(call: Call<InboxDetailResponse>, response: Response<InboxDetailResponse>) {
                    if (response.isSuccessful) {
                        val data = response.body()
                        if (data?.status == 200) {
                            // The response is rendered only when the body status is 200; otherwise
                            // only a toast is shown.
                            prosesDetailInbox(data)
                        } else {
                            showToast(data?.message)
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                    showProgress(false)
                }

                override fun onFailure(call: Call<InboxDetailResponse>, error: Throwable) {
                    showToast("Terjadi kesalahan, ${error.localizedMessage}")
                    showProgress(false)
                }
            })
    }

    /**
     * Every field is read through inbox?, so a response without inbox data passes nulls to the
     * views.
     */
    fun prosesDetailInbox(inboxDetailResponse: InboxDetailResponse) {
        val inbox = inboxDetailResponse.data?.inbox
        // An empty URL skips the Picasso load and leaves the image view as it was.
        if (inbox?.urlFotoHadiah != "") {
            Picasso.get().load(inbox?.urlFotoHadiah).into(img_inbox_hadiah_detail)
        }
        tv_inbox_detail_title.text = inbox?.judul
        // API 24 and above use the overload that takes flags, where 0 means legacy mode; older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_inbox_detail_content.text = Html.fromHtml(inbox?.content, 0)
        } else {
            tv_inbox_detail_content.text = Html.fromHtml(inbox?.content)
        }
        // The button is shown unless the CTA is explicitly disabled
        if (inbox?.enableCta != false) {
            inbox_btn_cek.visible()
            inbox_btn_cek.text = inbox?.ctaText
        } else {
            inbox_btn_cek.gone()
        }
        // The listener is attached even when the button is gone, and a click requires ctaTarget to
        // be non-null.
        inbox_btn_cek.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("InboxDetailButton"))
            gotoDetailHadiahFromInbox(inbox?.ctaTarget!!)
        }
    }

}
