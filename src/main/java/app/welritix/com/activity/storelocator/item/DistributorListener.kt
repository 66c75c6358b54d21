/*
 * Callback that receives the distributor whose row was tapped in DistributorItem.
 */
package app.welritix.com.activity.storelocator.item

import app.welritix.com.model.DistributorListResponse

interface DistributorListener {
    fun onListClicked(distributor : DistributorListResponse.Data.Distributor)
}
