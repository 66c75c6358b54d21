/*
 * Shows one distributor's details in a Groupie list row and connects its buttons to actions. bind
 * fills in namaToko, alamat, namaPic and waPic, then sets click handlers. The WhatsApp button
 * starts a send intent, the close and direction buttons call the two listeners, and the copy
 * button puts alamat on the clipboard.
 */
package app.welritix.com.activity.storelocator.item

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

import app.welritix.com.R
import app.welritix.com.model.DetailDistributorResponse

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.item_detail_distributor_loc_select.view.*

class DetailDistributorItem(
    private val distributor : DetailDistributorResponse.Data.Distributor,
    private val listener: DetailDistributorListener,
    private val listenerDirection: DirectionDistributorListener) : Item() {

    // Groupie inflates this layout, and the synthetic view ids used in bind come from it.
    override fun getLayout() = R.layout.item_detail_distributor_loc_select

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // The clipboard service is looked up once per bind, and the copy handler below uses it.
        val myClipboard = viewHolder.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        viewHolder.itemView.distributor_detail_name.text = distributor.namaToko
        viewHolder.itemView.distributor_detail_alamat.text = distributor.alamat
        viewHolder.itemView.distributor_detail_name_pic.text = distributor.namaPic
        viewHolder.itemView.distributor_detail_nomor_wa.text = distributor.waPic
        // Opens a WhatsApp chat with the distributor's contact person
        viewHolder.itemView.distributor_detail_wa.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // Because the intent is limited to this package, startActivity throws
            // ActivityNotFoundException when the app is missing instead of showing a chooser.
            intent.setPackage("com.whatsapp")
            intent.putExtra(Intent.EXTRA_TEXT, "Halo Distributor Example Brand")
            // waPic is used as given, with a fixed suffix appended to it.
            intent.putExtra("jid", distributor.waPic+"@s.whatsapp.net");
            try {
                viewHolder.itemView.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(viewHolder.itemView.context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
            }
        }
        // The item only reports the click, so the listener decides what closing means.
        viewHolder.itemView.distributor_detail_close.setOnClickListener {
            listener.onClicked()
        }
        viewHolder.itemView.distributor_detail_direction.setOnClickListener {
            listenerDirection.onClickedDirection()
        }
        viewHolder.itemView.distributor_detail_copy.setOnClickListener {
            Toast.makeText(viewHolder.itemView.context, "Address Copied", Toast.LENGTH_SHORT).show()
            // This copies the same alamat string shown on screen, after the toast has appeared.
            val myClip: ClipData = ClipData.newPlainText("text", distributor.alamat)
            myClipboard.setPrimaryClip(myClip)
        }
    }
}
