/*
 * Hosts SettingsFragment in the shared fragment-host activity and, on back navigation, runs the
 * base back handling first and then the slide-out-to-right transition.
 */
package com.gardevia.washmycar.settings

import android.os.Bundle
import com.gardevia.ui.slideOutToRight
import com.gardevia.washmycar.base.FragmentHostActivity

class SettingsActivity : FragmentHostActivity<SettingsFragment>(SettingsFragment()) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        slideOutToRight()
    }
}
