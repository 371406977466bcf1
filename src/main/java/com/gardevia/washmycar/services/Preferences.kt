/*
 * Static front over AppPreferences that always passes the application instance as the Context, so
 * callers can read and write stored values by key without holding one.
 */
package com.gardevia.washmycar.services

import com.gardevia.ui.AppPreferences
import com.gardevia.washmycar.App

object Preferences {

    fun<T> put(key: String, value: T) {
        AppPreferences.putValue(App.getInstance(), key, value)
    }

    fun getInt(key: String) : Int {
        return AppPreferences.getInt(App.getInstance(), key)
    }

    fun getString(key: String)  : String {
        return AppPreferences.getString(App.getInstance(), key)
    }

    fun getBoolean(key: String)  : Boolean {
        return AppPreferences.getBoolean(App.getInstance(), key)
    }
}
