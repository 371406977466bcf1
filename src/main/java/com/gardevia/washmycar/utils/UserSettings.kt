package com.gardevia.washmycar.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The key and preferences under which the rate prompt keeps its state.
 */
object UserSettings {

    fun getKey(context: Context): String {
        return context.packageName
    }

    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
    }
}
