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
fun View.gone() {
    this.visibility = View.GONE
}

/**
 * The same three, for callers that pass the view instead of calling them on it.
 */
@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("goneView")
fun gone(view: View) = view.gone()
