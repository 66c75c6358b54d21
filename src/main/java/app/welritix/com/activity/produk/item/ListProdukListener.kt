/*
 * Callback through which ListProdukItem reports which product card was tapped.
 */
package app.welritix.com.activity.produk.item

import app.welritix.com.model.ListProdukResponse

interface ListProdukListener {
    fun onProductClicked(product: ListProdukResponse.Data.Product)
}
