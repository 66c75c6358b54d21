/*
 * Renders one product from the product list response as a Groupie card. bind fills the name, a
 * packaging-and-weight line and a points line, loads the product image with Picasso, and passes
 * card taps to a ListProdukListener supplied by the owning screen.
 */
package app.welritix.com.activity.produk.item

import app.welritix.com.R
import app.welritix.com.model.ListProdukResponse

import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.activity_product_list_card_view.view.*

class ListProdukItem(
    private val produkItem: ListProdukResponse.Data.Product,
    private val listener: ListProdukListener
) : Item() {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.product_list_grid_title.text = produkItem.namaProduk
        // Kemasan and berat are joined with a single space; for example Box and 500g give Box
        // 500g.
        viewHolder.itemView.product_list_grid_kemasan_berat.text = "${produkItem.kemasan} ${produkItem.berat}"
        // Points get a plus sign and unit, so poin 10 is shown as + 10 pt.
        viewHolder.itemView.product_list_grid_sub_title.text = "+ ${produkItem.poin} pt"
        // A null or empty URL shows no_image, and a failed load falls back to ico_toko.
        produkItem.urlGambar?.apply {
            if (this.isNotEmpty()) {
                Picasso.get().load(this)
                    .error(R.drawable.ico_toko)
                    .into(viewHolder.itemView.product_list_grid_img)
            } else {
                Picasso.get().load(R.drawable.no_image)
                    .into(viewHolder.itemView.product_list_grid_img)
            }
        } ?: Picasso.get().load(R.drawable.no_image)
            .into(viewHolder.itemView.product_list_grid_img)

        // The listener is set again on every bind, so a recycled view reports the product it
        // currently shows.
        viewHolder.itemView.setOnClickListener {
            listener.onProductClicked(produkItem)
        }
    }

    override fun getLayout(): Int = R.layout.activity_product_list_card_view

}
