/*
 * Renders one recipe linked to a product detail, reusing the home recipe card layout. bind writes
 * the title, author and category, loads the picture with Picasso, and passes taps on the inner
 * card view to a ProdukDetailResepItemListener.
 */
package app.welritix.com.activity.produk.produkdetail.item

import app.welritix.com.R
import app.welritix.com.model.ProdukDetailResponse

import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.item_home_resep.view.*

class ProdukDetailResepItem(
    private val resepItem: ProdukDetailResponse.Data.Product.Resep,
    private val listener: ProdukDetailResepItemListener
) : Item() {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.tv_home_resep_name.text = resepItem.judul
        viewHolder.itemView.tv_home_resep_author.text = resepItem.pembuatResep
        viewHolder.itemView.tv_home_resep_kat.text = resepItem.kategoriResep

        // A null or empty URL shows no_image, and a failed load falls back to ico_toko.
        resepItem.urlGambar?.apply {
            if (this.isNotEmpty()) {
                Picasso.get().load(this)
                    .error(R.drawable.ico_toko)
                    .into(viewHolder.itemView.img_home_resep)
            } else {
                Picasso.get().load(R.drawable.no_image)
                    .into(viewHolder.itemView.img_home_resep)
            }
        } ?: Picasso.get().load(R.drawable.no_image)
            .into(viewHolder.itemView.img_home_resep)

        // The click is set on the card view rather than itemView, and it is replaced on every bind
        // so recycled rows report the recipe they now show.
        viewHolder.itemView.card.setOnClickListener {
            listener.onResepClicked(resepItem)
        }
    }

    // Groupie uses this layout id as the default view type, so these rows can share recycled views
    // with other item_home_resep items in the same adapter.
    override fun getLayout(): Int = R.layout.item_home_resep
}
