/*
 * Callback for taps on a product row's image, separate from card taps.
 */
package app.welritix.com.activity.main.item

import app.welritix.com.model.ListProdukResponse

interface HomeProdukImageListener {
    fun onProductImageClicked(product: ListProdukResponse.Data.Product)
}
