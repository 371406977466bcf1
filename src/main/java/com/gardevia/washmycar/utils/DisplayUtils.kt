/*
 * Measures the display through its metrics and the window manager; a failed lookup yields a zero
 * size instead of an exception.
 */
package com.gardevia.washmycar.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object DisplayUtils {


    fun dpToPx(context: Context, valueInDp: Int): Int {
        val metrics = context.resources.displayMetrics
        // The product is truncated: 10 dp at density 2.625 gives 26 px.
        return (valueInDp * metrics.density).toInt()
    }

    fun getScreenSize(context: Context): Point {
        try {
            val size = Point()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getSize(size)
            return size
        } catch (e: Exception) {
            // A failed service lookup or cast gives a (0, 0) point.
            return Point()
        }
    }

    fun getScreenWidth(context: Context): Int {
        try {
            return getScreenSize(context).x
        } catch (e: Exception) {
            return 0
        }
    }
}
