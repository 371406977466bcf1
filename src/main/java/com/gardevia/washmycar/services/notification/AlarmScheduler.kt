/*
 * Arms, re-arms and cancels the single alarm that sends AlarmReceiver its broadcast, using the
 * stored hourly_alarm flag to record whether one is set. Each method builds the same PendingIntent
 * (request code 1111111, flags 0), so a new alarm replaces the earlier one and cancelAlarm can
 * remove it. scheduleIfAbsent arms only while the flag is false and then sets it, and cancelAlarm
 * clears it. scheduleAlarm re-arms without touching the flag, but only while it is true.
 */
package com.gardevia.washmycar.services.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.gardevia.washmycar.services.Preferences
import java.util.Calendar

object AlarmScheduler {
    private const val ACTION = "push_alarm_call"
    private const val ALARM_INTERVAL_MS = 3 * 60 * 60 * 1000L             // 3 hours

    fun scheduleDefault(context: Context) {
        scheduleIfAbsent(context, ALARM_INTERVAL_MS)
    }

    /**
     * Acts only while the flag is true. cancelAlarm sets it false, which lets scheduleIfAbsent arm
     * a fresh full-interval alarm and set the flag back to true.
     */
    fun scheduleIfEnabled(context: Context) {
        try {
            val enabled = Preferences.getBoolean("hourly_alarm")
            if (enabled) {
                cancelAlarm(context)
                scheduleIfAbsent(context, ALARM_INTERVAL_MS)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleAlarm(context: Context, intervalMs: Long = ALARM_INTERVAL_MS) {
        try {
            val enabled = Preferences.getBoolean ( "hourly_alarm" )
            if (enabled) {
                val intent = Intent(context, AlarmReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(context, 1111111, intent, 0)
                val alarmManager = context.getSystemService( Context.ALARM_SERVICE ) as AlarmManager
                // The target is now plus the interval, with seconds forced to 1. For example,
                // 12:00:47 plus 3 h gives 15:00:47, moved to 15:00:01, so the real gap can be up
                // to 58 s shorter or 1 s longer.
                val calendar = Calendar.getInstance ().apply {
                    timeInMillis = System.currentTimeMillis () + intervalMs
                    set ( Calendar.SECOND, 1 )
                }
                // Android M and later fire exactly even when idle, and Lollipop up to M uses an
                // alarm-clock entry whose show intent is the same broadcast. Older versions use a
                // plain RTC_WAKEUP alarm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis, pendingIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(
                        calendar.timeInMillis, pendingIntent), pendingIntent)
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }
            }
        } catch (e: Exception) { }
    }

    private fun scheduleIfAbsent(context: Context, intervalMs: Long) {
        val enabled = Preferences.getBoolean ( "hourly_alarm" )
        if (! enabled) {
            try {
                val intent = Intent(context, AlarmReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(context, 1111111, intent, 0)
                val alarmManager = context.getSystemService( Context.ALARM_SERVICE ) as AlarmManager
                val calendar = Calendar.getInstance ().apply {
                    timeInMillis = System.currentTimeMillis () + intervalMs
                    set ( Calendar.SECOND, 1 )
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis, pendingIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(
                        calendar.timeInMillis, pendingIntent), pendingIntent)
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }
                // The flag is set only after the alarm is set; if any step throws, it stays false
                // and the next call tries again.
                Preferences.put ( "hourly_alarm", true )
            } catch (e: Exception) {}
        }
    }

    fun cancelAlarm(context: Context) {
        try {
            val intent = Intent(context, AlarmReceiver::class.java)
            val alarmManager = context.getSystemService( Context.ALARM_SERVICE ) as AlarmManager
            alarmManager.cancel( PendingIntent.getBroadcast(context, 1111111, intent, 0))
            // Written only if the cancel call did not throw, so the flag stays true when
            // cancelling fails.
            Preferences.put ( "hourly_alarm", false )
        } catch (e: Exception) { }
    }
}
