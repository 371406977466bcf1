/*
 * Slides a view along x or y with an ObjectAnimator, optionally reporting to an AnimationListener;
 * a null view does nothing.
 */
package com.gardevia.ui

import android.animation.ObjectAnimator
import android.view.View

object ViewAnimator {

    fun animatePosition(view: View?,
                        orientation: Orientation,
                        startPosition: Float? = null,
                        endPosition: Float,
                        duration: Int,
                        listener: AnimationListener? = null) {

        view?.let {

            // ObjectAnimator targets the view's setX or setY through these property names.
            val property = when (orientation) {
                Orientation.HORIZONTAL -> "x"
                Orientation.VERTICAL -> "y"
            }

            // Without startPosition, the slide starts from the view's current x or y, so it
            // continues from wherever the view is.
            val slide = ObjectAnimator.ofFloat(view, property, startPosition ?:
                if (orientation == Orientation.HORIZONTAL) view.x else view.y, endPosition)
            slide.duration = duration.toLong()

            listener?.let {
                slide.addListener(listener)
            }

            slide.start()
        }
    }

    enum class Orientation {
        HORIZONTAL, VERTICAL
    }
}
