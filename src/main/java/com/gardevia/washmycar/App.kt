/*
 * Sets up the process-wide Application before any other component runs. The instance is stored at
 * construction, multidex is installed when the base context is attached, and then onCreate
 * configures the database and crash reporting. Last it reads stored preferences: a
 * weather_criteria of 0 is treated as a first launch, which writes defaults and schedules the
 * default alarm, and any other value reschedules alarms only if they are enabled.
 */
package com.gardevia.washmycar

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.crashlytics.android.Crashlytics
import com.gardevia.database.RealmManager
import com.gardevia.washmycar.utils.LocationConstants
import com.gardevia.washmycar.services.Preferences
import com.gardevia.washmycar.services.notification.AlarmScheduler
import io.fabric.sdk.android.Fabric

class App : Application() {
    init {
        // Assigned in the constructor, so getInstance throws if it is called before this
        // Application object exists.
        instance = this
    }

    companion object {
        private lateinit var instance: App
        fun getInstance() = instance
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {

        super.onCreate()

        RealmManager.setDefaultConfig(this)
        RealmManager.compactRealm(this)
        Fabric.with(this, Crashlytics())

        // Writing 4 below means every later launch takes the else branch.
        when (Preferences.getInt("weather_criteria")) {
            0 -> {
                Preferences.put("weather_criteria", 4)
                Preferences.put("push_notifications", true)
                Preferences.put("units", LocationConstants.metricUnits)
                // No alarm is armed yet; a missing flag would read as true.
                Preferences.put("hourly_alarm", false)
                AlarmScheduler.scheduleDefault(this)
            }
            else -> {
                AlarmScheduler.scheduleIfEnabled(this)

            }
        }
    }

}
