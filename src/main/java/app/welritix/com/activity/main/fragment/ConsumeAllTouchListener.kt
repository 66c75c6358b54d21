/*
 * A single shared touch listener that reports each touch as handled, so views using it pass none
 * on.
 */
package app.welritix.com.activity.main.fragment

import android.view.MotionEvent
import android.view.View

internal object ConsumeAllTouchListener : View.OnTouchListener {
  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    // Consumes every touch event.
    return true
  }
}
