package app.welritix.com.utils

import android.view.View

fun View.hide() {
    this.visibility = View.INVISIBLE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * Sets GONE, so the view also gives up its layout space, unlike hide().
 */
fun View.invisible() {
    this.visibility = View.GONE
}
