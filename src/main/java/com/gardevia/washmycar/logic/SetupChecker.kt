/*
 * Treats setup as done once a non-empty latitude is stored in AppPreferences.
 */
package com.gardevia.washmycar.logic

import android.content.Context
import com.gardevia.ui.AppPreferences
import com.gardevia.washmycar.utils.LocationConstants

object SetupChecker {
    fun isSetupDone(context: Context): Boolean {
        val latitude = AppPreferences.getString(context, LocationConstants.latitudeKey)
        if (latitude != "") {
            return true
        }
        return false
    }
}
