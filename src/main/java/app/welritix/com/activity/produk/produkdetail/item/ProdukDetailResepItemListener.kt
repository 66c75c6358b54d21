/*
 * Callback through which ProdukDetailResepItem reports which recipe card was tapped.
 */
package app.welritix.com.activity.produk.produkdetail.item

import app.welritix.com.model.ProdukDetailResponse

interface ProdukDetailResepItemListener {
    fun onResepClicked(resep: ProdukDetailResponse.Data.Product.Resep)
}
