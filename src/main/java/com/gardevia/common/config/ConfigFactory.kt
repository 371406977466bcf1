package com.gardevia.common.config

import android.content.Context
import com.gardevia.appdata.RatePreferences

object ConfigFactory {

    /**
     * Null once the user has rated the app: the stars are kept under the package name, the
     * config's default key.
     */
    fun create(context: Context, appName: String, packageName: String): AppConfig? {
        if (RatePreferences.getFloat(context, packageName) > 0f) return null
        return createDefault(context, appName, packageName)
    }

    fun createDefault(context: Context, appName: String, packageName: String): AppConfig {
        return AppConfig(context, appName, packageName)
    }
}
