// Stand-in for Trinea's AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager): an
// androidx ViewPager that moves to the next page every interval, back to the first after the last
// when cycling, and pauses while a finger is down when told to stop on touch.
package cn.trinea.android.view.autoscrollviewpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class AutoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private val scrollHandler = Handler(Looper.getMainLooper())
    private val scrollNext = Runnable { scrollOnce() }
    private var interval = 1500L
    private var cycle = true
    private var stopScrollWhenTouch = true
    private var autoScroll = false

    fun startAutoScroll() {
        autoScroll = true
        schedule()
    }

    fun setInterval(interval: Long) {
        this.interval = interval
    }

    fun setCycle(cycle: Boolean) {
        this.cycle = cycle
    }

    fun setStopScrollWhenTouch(stopScrollWhenTouch: Boolean) {
        this.stopScrollWhenTouch = stopScrollWhenTouch
    }

    private fun schedule() {
        scrollHandler.removeCallbacks(scrollNext)
        if (autoScroll) scrollHandler.postDelayed(scrollNext, interval)
    }

    private fun scrollOnce() {
        val count = adapter?.count ?: 0
        val next = currentItem + 1
        if (next < count) {
            currentItem = next
        } else if (cycle && count > 1) {
            setCurrentItem(0, false)
        }
        schedule()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (stopScrollWhenTouch) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> scrollHandler.removeCallbacks(scrollNext)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> schedule()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        scrollHandler.removeCallbacks(scrollNext)
        super.onDetachedFromWindow()
    }
}
