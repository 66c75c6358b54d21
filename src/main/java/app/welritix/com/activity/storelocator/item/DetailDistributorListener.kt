/*
 * Callback that the detail item calls when its close button is tapped.
 */
package app.welritix.com.activity.storelocator.item

interface DetailDistributorListener {
    fun onClicked()
}
