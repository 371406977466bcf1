package com.gardevia.washmycar.utils

import android.content.Context
import android.support.v4.app.NotificationManagerCompat
import com.gardevia.ui.AppPreferences
import com.gardevia.washmycar.services.notification.AlarmScheduler

object NotificationChecker {

    private const val pushKey = "push_notifications"

    /**
     * Whether the system lets the app post notifications at all.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * The user's own push setting.
     */
    fun isEnabled(context: Context): Boolean {
        return AppPreferences.getBoolean(context, pushKey)
    }

    /**
     * When the system blocks the app's notifications, the push setting is turned off and the alarm
     * cancelled, so Settings shows the truth.
     */
    fun check(context: Context) {
        if (isEnabled(context) && !areNotificationsEnabled(context)) {
            AppPreferences.putValue(context, pushKey, false)
            AlarmScheduler.cancelAlarm(context)
        }
    }
}
