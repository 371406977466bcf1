/*
 * Hosts one fragment in a full-screen FrameLayout built in code, on top of SwipeBackActivity's
 * swipe-back handling. The constructor's fragment is cast to Fragment and added only on a fresh
 * start.
 */
package com.gardevia.washmycar.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.FrameLayout
import com.gardevia.washmycar.R

/**
 * An activity that displays a single fragment.
 */
abstract class FragmentHostActivity<V>(private var fragment: V) : SwipeBackActivity() {
    
    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.container
        setContentView(container, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, fragment as Fragment)
                    .commit()
        }
        setContentView(container)
    }
}
