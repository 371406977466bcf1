/*
 * Handles the repeating alarm broadcast and decides whether to refresh the weather notification
 * now or only re-arm the alarm. At night, or while the app is in the foreground, it just calls
 * AlarmScheduler.scheduleIfEnabled. Otherwise it starts LocalNotificationService, which re-arms
 * the alarm itself once it is done.
 */
package com.gardevia.washmycar.services.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import com.gardevia.washmycar.utils.DateUtils
import com.gardevia.washmycar.utils.ForegroundChecker

class AlarmReceiver : BroadcastReceiver() {

    private var pending = false

    override fun onReceive(context: Context?, intent: Intent?) {

        // The night check comes first: no service is started then, and re-arming happens only
        // while hourly_alarm is stored as true.
        if (DateUtils.isNightTime() && ! pending) {
            if (context != null) {
                AlarmScheduler.scheduleIfEnabled(context)
            }
        } else {
            try {
                if (context != null) {
                    val isAppInForeground = ForegroundChecker.isAppInForeground(context)
                    // The notification service starts only while the app is not in the foreground;
                    // otherwise the next alarm is re-armed a full interval from now.
                    if (!isAppInForeground) {
                        val pm = context.getSystemService( Context.POWER_SERVICE ) as  PowerManager
                        val wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK or
                            PowerManager.ON_AFTER_RELEASE, "wakeup")
                        // The wake lock is bounded by a 30 s timeout and released right after the
                        // start call, so it covers only handing the work to the service.
                        wakeLock.acquire( 30 * 1000L )
                        val serviceIntent = Intent(context, LocalNotificationService::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent)
                        } else {
                            context.startService(serviceIntent)
                        }
                        wakeLock.release()
                    } else {
                        AlarmScheduler.scheduleIfEnabled(context)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
