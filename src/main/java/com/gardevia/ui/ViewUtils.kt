/*
 * Null-tolerant view helpers: visibility, enabling, inflation, shifting, and hit-testing a touch
 * against a parent's children.
 */
package com.gardevia.ui

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

fun show(view: View?) {
    view?.let {
        // Writes only on change, avoiding needless invalidation.
        if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
    }
}

fun enable(view: View?) {
    view?.let { if (!it.isEnabled) it.isEnabled = true }
}

fun disable(view: View?) {
    view?.let { if (it.isEnabled) it.isEnabled = false }
}

/**
 * attachToRoot is false, so the parent's layout params apply but the caller must add the view;
 * null parent returns null.
 */
fun inflate(viewParent: ViewGroup?, layout: Int): View? {
    viewParent?.let {
        return LayoutInflater.from(viewParent.context)
                             .inflate(layout, viewParent, false)
    }

    return null
}

fun translateX(view: View?, deltaX: Float) {
    // Shifts relative to the current x, so repeated calls accumulate.
    view?.let { view.x += deltaX }
}

fun findChildAt(parent: ViewGroup?, motionEvent: MotionEvent): View? {

    parent?.let {

        // One array is reused for every child's screen coordinates.
        val sharedXY = IntArray(2)

        for (i in 0 until parent.childCount) {

            val child = parent.getChildAt(i)

            child.getLocationOnScreen(sharedXY)

            // Strict bounds mean touches on a child's exact edge miss it, and the lowest-index hit
            // wins even where later children overlap.
            if (motionEvent.rawX > sharedXY[0] &&
                motionEvent.rawX < sharedXY[0] + child.width &&
                motionEvent.rawY > sharedXY[1] &&
                motionEvent.rawY < sharedXY[1] + child.height) {
                return child
            }
        }
    }

    return null
}
