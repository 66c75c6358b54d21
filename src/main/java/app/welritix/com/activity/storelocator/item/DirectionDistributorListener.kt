/*
 * Callback that the detail item calls when its direction button is tapped.
 */
package app.welritix.com.activity.storelocator.item

interface DirectionDistributorListener {
    fun onClickedDirection()
}
