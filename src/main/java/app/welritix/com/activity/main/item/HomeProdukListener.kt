/*
 * Callback for a tapped product card, receiving that row's product.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.model.ListProdukResponse

interface HomeProdukListener {
    fun onProductClicked(product: ListProdukResponse.Data.Product)
}
