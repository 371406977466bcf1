/*
 * Builds the app's AppConfig from ConfigFactory with the app name and package id, then applies the
 * key, preferences and secondary key from UserSettings. In buildConfig the safe calls return null
 * as soon as any step yields null. buildDefaultConfig chains with no null checks.
 */
package com.gardevia.washmycar.utils

import android.content.Context
import com.gardevia.common.config.AppConfig
import com.gardevia.common.config.ConfigFactory
import com.gardevia.washmycar.R

object ConfigLoader {
    fun buildConfig(context: Context): AppConfig? {
        return ConfigFactory.create(context, context.getString(R.string.app_name), "com.gardevia.washmycar")
                ?.setKey(UserSettings.getKey(context))
                ?.setPreferences(UserSettings.getPreferences(context))
                ?.setSecondaryKey(UserSettings.getKey(context))
    }

    fun buildDefaultConfig(context: Context): AppConfig {
        return ConfigFactory.createDefault(context, context.getString(R.string.app_name), "com.gardevia.washmycar")
                .setKey(UserSettings.getKey(context))
                .setPreferences(UserSettings.getPreferences(context))
                .setSecondaryKey(UserSettings.getKey(context))
    }
}
