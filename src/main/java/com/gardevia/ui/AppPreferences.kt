/*
 * App-wide preferences store, written synchronously via a generic setter and read with typed
 * getters.
 */
package com.gardevia.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

object AppPreferences {

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.gardevia.washmycar.SHARED_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * Only Int, Boolean and String are stored; a Float or other type is silently ignored, unlike
     * RatePreferences.
     */
    @SuppressLint("CommitPrefEdits")
    fun <T> putValue(context: Context, key: String, value: T) {

        val editor = getPreferences(context).edit()

        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
        }

        editor.commit()
    }

    /**
     * Missing keys read as true, so a flag that was never set counts as on.
     */
    fun getBoolean(context: Context, key: String) = getPreferences(context).getBoolean(key, true)
    /**
     * Missing keys read as 0.
     */
    fun getInt(context: Context, key: String) = getPreferences(context).getInt(key, 0)
    fun getString(context: Context, key: String): String = getPreferences(context).getString(key, "")
}
