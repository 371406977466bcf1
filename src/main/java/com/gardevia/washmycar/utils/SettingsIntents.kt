/*
 * Builds the explicit Intent that opens SettingsActivity, leaving the caller to start it.
 */
package com.gardevia.washmycar.utils

import android.content.Context
import android.content.Intent
import com.gardevia.washmycar.settings.SettingsActivity

object SettingsIntents {

    fun createSettingsIntent(context: Context): Intent {
        // The context only supplies the package for the explicit component.
        return Intent(context, SettingsActivity::class.java)
    }
}
