// Stand-in for the swipe-back library's activity helper: puts a SwipeBackLayout around the
// activity's content.
package me.imid.swipebacklayout.lib.app

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import me.imid.swipebacklayout.lib.SwipeBackLayout

class SwipeBackActivityHelper(private val activity: Activity) {

    var swipeBackLayout: SwipeBackLayout? = null
        private set

    /**
     * A transparent window shows the screen under this one while it slides.
     */
    fun onActivityCreate() {
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity.window.decorView.background = null
        swipeBackLayout = SwipeBackLayout(activity)
    }

    fun onPostCreate() {
        swipeBackLayout?.attachToActivity(activity)
    }

    fun findViewById(id: Int): View? = swipeBackLayout?.findViewById(id)
}
