/*
 * Base activity that wires the swipebacklayout library's SwipeBackActivityHelper into the activity
 * lifecycle. onCreate creates the helper and registers the swipe listener, and onPostCreate hands
 * the post-create step to the helper. findViewById falls back to the helper when the activity's
 * own lookup finds nothing.
 */
package com.gardevia.washmycar.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.gardevia.washmycar.utils.KeyboardUtils
import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper

/**
 * Extends the functionality of [AppCompatActivity] with keeping contact
 * with the inner view and dismiss the keyboard whenever the slideout movement starts.
 */
abstract class SwipeBackActivity : AppCompatActivity() {
    private var swipeBackHelper: SwipeBackActivityHelper? = null
    private var swipeListener: SwipeBackLayout.SwipeListener = object : SwipeBackLayout.SwipeListener {

        override fun onScrollOverThreshold() {}

        override fun onEdgeTouch(scrollState: Int) {}

        // Only the dragging state hides the keyboard; settling and idle changes do nothing.
        override fun onScrollStateChange(state: Int, scrollPercent: Float) {
            if (state != SwipeBackLayout.STATE_IDLE) {
                if (SwipeBackLayout.STATE_DRAGGING == state) {
                    KeyboardUtils.hideKeyboard(this@SwipeBackActivity)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper exists only from here on, so onPostCreate and findViewById depend on onCreate
        // having run first.
        swipeBackHelper = SwipeBackActivityHelper(this)
        swipeBackHelper?.let { it.onActivityCreate() }
        swipeBackHelper?.let {
            it.swipeBackLayout?.let {
                it.addSwipeListener(swipeListener)
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeBackHelper?.let {
            it.onPostCreate()
        }
    }

    /**
     * Returns the activity's own view when one is found; otherwise returns the helper's view for
     * the same id.
     */
    override fun <T : View> findViewById(id: Int): T? {
        var v: T? = super.findViewById(id)
        val helperView: View? = swipeBackHelper!!.findViewById(id)
        return if (v == null && swipeBackHelper != null) helperView as T? else v
    }
}
