/*
 * Renders one marketplace row in a purchase dialog. Picasso loads the marketplace logo. The
 * available flag chooses between the buy button and the not-available label. Tapping the logo
 * opens the marketplace purchase URL through Utils.openURL with the given Context.
 */
package app.welritix.com.activity.produk.produkdetail.item

import android.content.Context

import app.welritix.com.R
import app.welritix.com.model.ProdukDetailResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.item_dialog_marketplace.view.*

class BuyMarketItem(
    private val marketItem: ProdukDetailResponse.Data.Product.Marketplace,
    private val activity: Context,
    private val loggedIn: Boolean
) : Item() {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        Picasso.get().load(marketItem.urlLogo)
            .into(viewHolder.itemView.img_dialog_buy_market)

        if (marketItem.available!!) {
            viewHolder.itemView.btn_dialog_buy_market.visible()
            viewHolder.itemView.tv_dialog_buy_tdk_tersedia.gone()
        } else {
            viewHolder.itemView.btn_dialog_buy_market.gone()
            viewHolder.itemView.tv_dialog_buy_tdk_tersedia.visible()
        }

        // This runs after the availability check, so a logged-out user never sees the buy button,
        // even for an available marketplace, and the divider line is hidden as well.
        if (!loggedIn) {
            viewHolder.itemView.btn_dialog_buy_market.gone()
            viewHolder.itemView.dialog_buy_market_line.gone()
        }

        // The handler is on the logo image, so it stays active whether the buy button is shown or
        // hidden.
        viewHolder.itemView.img_dialog_buy_market.setOnClickListener {
            Utils.openURL(activity, "${marketItem.urlPembelian}")
        }
    }

    override fun getLayout(): Int = R.layout.item_dialog_marketplace
}
