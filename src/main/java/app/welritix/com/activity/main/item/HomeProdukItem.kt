/*
 * Groupie list row for one product, showing its name, package and weight, point value and picture.
 * It takes two listeners. Taps on the card go to a HomeProdukListener, and taps on the image go to
 * a HomeProdukImageListener. Both listeners are reattached on every bind, so a recycled row always
 * reports its current product.
 */
package app.welritix.com.activity.main.item

import android.view.View
import app.welritix.com.R
import app.welritix.com.model.ListProdukResponse
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_home_produk.view.*

class HomeProdukItem(
        private val produkItem: ListProdukResponse.Data.Product,
        private val listener: HomeProdukListener,
        private val listenerImage: HomeProdukImageListener
) : Item() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_home_produk_name.text = produkItem.namaProduk
        // Package and weight are joined with a space, so "Botol" and "500ml" read "Botol 500ml".
        viewHolder.itemView.tv_home_produk_kemasan_berat.text = produkItem.kemasan + " " + produkItem.berat
        // A poin of 10 is shown as "+ 10 pt".
        viewHolder.itemView.tv_home_produk_poin.text = "+ " + produkItem.poin + " pt"
        val gambar = produkItem.urlGambar

        // A null image URL loads nothing, an empty one shows no_image, and a failed remote load
        // falls back to ico_toko.
        if (gambar != null) {
            if (gambar.isNotEmpty()) {
                Picasso.get()
                        .load(gambar)
                        .error(R.drawable.ico_toko)
                        .into(viewHolder.itemView.img_home_produk)
            }else {
                Picasso.get()
                        .load(R.drawable.no_image)
                        .into(viewHolder.itemView.img_home_produk)
            }
        }

        viewHolder.itemView.card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.onProductClicked(produkItem)
            }
        })

        // The image has its own click listener, so its taps are reported to listenerImage rather
        // than the card listener.
        viewHolder.itemView.img_home_produk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listenerImage.onProductImageClicked(produkItem)
            }
        })
    }

    override fun getLayout()= R.layout.item_home_produk

}
