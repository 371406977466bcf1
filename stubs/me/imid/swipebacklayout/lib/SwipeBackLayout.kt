// Stand-in for the swipe-back library's layout: dragging the screen from its left edge slides it
// right; released past the threshold it slides out and the activity finishes. The dragging is
// handed on to the support library's ViewDragHelper.
package me.imid.swipebacklayout.lib

import android.app.Activity
import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Drags only from the left edge and draws nothing but the moved content, unlike the library's
 * layout, which can also track the right and bottom edges and paints an edge shadow and a dimming
 * scrim while sliding. It also has only the Context constructor, while the library's also takes an
 * AttributeSet, so this stub cannot be inflated from XML.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    companion object {
        const val STATE_IDLE = ViewDragHelper.STATE_IDLE
        const val STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING
        const val EDGE_LEFT = ViewDragHelper.EDGE_LEFT

        // share of the width past which a release finishes the activity
        private const val SCROLL_THRESHOLD = 0.3f
    }

    interface SwipeListener {
        fun onScrollStateChange(state: Int, scrollPercent: Float)
        fun onEdgeTouch(edgeFlag: Int)
        fun onScrollOverThreshold()
    }

    private val listeners = ArrayList<SwipeListener>()
    private var activity: Activity? = null
    private var content: View? = null
    private var scrollPercent = 0f
    private var overThreshold = false
    private val dragHelper = ViewDragHelper.create(this, DragCallback())

    init {
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT)
    }

    fun addSwipeListener(listener: SwipeListener) {
        listeners.add(listener)
    }

    /**
     * Moves the activity's content into this layout, which takes its place in the window.
     */
    fun attachToActivity(activity: Activity) {
        this.activity = activity
        val decor = activity.window.decorView as ViewGroup
        val decorChild = decor.getChildAt(0)
        decor.removeView(decorChild)
        addView(decorChild)
        content = decorChild
        decor.addView(this)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val offset = content?.left ?: 0
        super.onLayout(changed, left, top, right, bottom)
        content?.offsetLeftAndRight(offset)
    }

    private fun settle() {
        if (dragHelper.continueSettling(false)) {
            ViewCompat.postOnAnimation(this) { settle() }
        } else if (scrollPercent >= 1f) {
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == content && dragHelper.isEdgeTouched(EDGE_LEFT, pointerId)
        }

        override fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {
            listeners.forEach { it.onEdgeTouch(edgeFlags) }
        }

        override fun getViewHorizontalDragRange(child: View) = width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(0, width)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            scrollPercent = left.toFloat() / width
            val over = scrollPercent >= SCROLL_THRESHOLD
            if (over && !overThreshold) listeners.forEach { it.onScrollOverThreshold() }
            overThreshold = over
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val finalLeft = if (xvel > 0 || scrollPercent > SCROLL_THRESHOLD) width else 0
            if (dragHelper.settleCapturedViewAt(finalLeft, 0)) {
                ViewCompat.postOnAnimation(this@SwipeBackLayout) { settle() }
            } else {
                settle()
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            listeners.forEach { it.onScrollStateChange(state, scrollPercent) }
        }
    }
}
