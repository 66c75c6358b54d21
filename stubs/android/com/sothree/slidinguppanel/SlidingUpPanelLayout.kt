// Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout (com.sothree.slidinguppanel): the first
// child is the main content, the second a panel at the bottom, shown as far as its state says
// (no animation). A vertical swipe that starts on the panel's top strip moves it one state.
package com.sothree.slidinguppanel

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

import kotlin.math.abs
import kotlin.math.min

class SlidingUpPanelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN }

    /** Height of the strip shown when collapsed, which is also where a swipe may start. */
    private val panelHeight = (68 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var touchEnabled = true
    private var dragStartY = -1f

    /** Share of the panel's slide range shown when ANCHORED (layout attribute umanoAnchorPoint). */
    var anchorPoint = 1f
        set(value) {
            field = value
            requestLayout()
        }

    var panelState = PanelState.COLLAPSED
        set(value) {
            field = value
            requestLayout()
        }

    init {
        attrs?.let { set ->
            for (i in 0 until set.attributeCount) {
                if (set.getAttributeName(i) == "umanoAnchorPoint") anchorPoint = set.getAttributeFloatValue(i, 1f)
            }
        }
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val panel = getChildAt(1) ?: return
        val collapsed = min(panelHeight, panel.measuredHeight)
        val shown = when (panelState) {
            PanelState.EXPANDED -> panel.measuredHeight
            PanelState.ANCHORED -> collapsed + ((panel.measuredHeight - collapsed) * anchorPoint).toInt()
            PanelState.COLLAPSED -> collapsed
            PanelState.HIDDEN -> 0
        }
        val panelTop = height - paddingBottom - shown
        panel.layout(panel.left, panelTop, panel.right, panelTop + panel.measuredHeight)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) startDrag(ev)
        return ev.actionMasked == MotionEvent.ACTION_MOVE && dragStartY >= 0 && abs(ev.y - dragStartY) > touchSlop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_UP -> if (dragStartY >= 0 && abs(ev.y - dragStartY) > touchSlop) slide(ev.y < dragStartY)
        }
        return dragStartY >= 0
    }

    private fun startDrag(ev: MotionEvent) {
        val panel = getChildAt(1)
        val onStrip = panel != null && ev.y >= panel.top && ev.y < panel.top + panelHeight
        dragStartY = if (touchEnabled && onStrip) ev.y else -1f
    }

    /** Up: collapsed → anchored → expanded; down the other way (anchored is skipped at 1). */
    private fun slide(up: Boolean) {
        val anchored = if (anchorPoint < 1f) PanelState.ANCHORED else null
        panelState = when (panelState) {
            PanelState.COLLAPSED -> if (up) anchored ?: PanelState.EXPANDED else PanelState.COLLAPSED
            PanelState.ANCHORED -> if (up) PanelState.EXPANDED else PanelState.COLLAPSED
            PanelState.EXPANDED -> if (up) PanelState.EXPANDED else anchored ?: PanelState.COLLAPSED
            PanelState.HIDDEN -> PanelState.HIDDEN
        }
    }
}
