/*
 * Stores simple values in a separate preferences file from AppPreferences, written synchronously
 * through one generic setter and read back through typed getters.
 */
package com.gardevia.appdata

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

object RatePreferences {

    private fun getPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences("shared_app_rate", Context.MODE_PRIVATE)

    /**
     * Values of any type other than Int, Boolean, String or Float are silently dropped, but commit
     * still runs.
     */
    @SuppressLint("CommitPrefEdits")
    fun <T> putValue(context: Context, key: String, value: T) {

        val editor = getPreferences(context).edit()

        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            is Float -> editor.putFloat(key, value)
        }

        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit()
    }

    /**
     * Returns 0f when the key has never been written.
     */
    fun getFloat(context: Context, key: String) = getPreferences(context).getFloat(key, 0f)

    fun getString(context: Context, key: String): String = getPreferences(context).getString(key, "")
}
