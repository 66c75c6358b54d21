package app.welritix.com.utils

import android.view.View

/**
 * Interface definition for a callback to be invoked when a view is clicked.
 */
interface XmlClickable {
    /**
     * Called when a view has been clicked.
     *
     * @param view
     *        The view that was clicked.
     */
    fun onXmlClick(view: View)
}
