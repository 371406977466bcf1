/*
 * Background job, started by AlarmReceiver, that reads the last stored coordinates, fetches
 * weather for them and posts wash advice when that advice has changed. onHandleIntent parses the
 * coordinates and hands a WeatherLoadCallback to WeatherRepository. The callback routes a fresh
 * result, or the stored weather on error, to notifyWeather. notifyWeather and the no-data paths
 * re-arm the next alarm through AlarmScheduler.scheduleAlarm, which keeps the cycle going.
 */
package com.gardevia.washmycar.services.notification

import android.app.IntentService
import android.app.Notification
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.gardevia.ui.AppPreferences
import com.gardevia.notification.NotificationData
import com.gardevia.notification.NotificationPoster
import com.gardevia.washmycar.R
import com.gardevia.washmycar.logic.WeatherAdvisor
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.source.WeatherDataSource
import com.gardevia.washmycar.main.MainActivity
import com.gardevia.washmycar.services.WeatherRepository
import com.gardevia.washmycar.utils.LocationConstants
import com.gardevia.washmycar.utils.NotificationChecker
import java.util.Date

class LocalNotificationService : IntentService("Washie Notification Service") {

    class WeatherLoadCallback(private val latitude: Double,
                              private val service: LocalNotificationService,
                              private val longitude: Double?) : WeatherDataSource.LoadCallback {
        /**
         * A fresh result is shown; on error the stored weather is used instead. If none is stored,
         * nothing is shown, the alarm is re-armed and the service stopped.
         */
        override fun onWeather(weather: Weather) {
            service.notifyWeather(weather)
        }

        override fun onError(error: String?) {
            val weatherRepository = WeatherRepository.getSource()
            val w = weatherRepository.getWeather()
            if (w != null) {
                service.notifyWeather(w)
            } else {
                AlarmScheduler.scheduleAlarm(service.applicationContext)
                service.stopSelf()
            }
        }
    }


    /**
     * On Android O and later, starting through startForegroundService obliges the service to call
     * startForeground promptly. So a channel is created and an ongoing notification with id 101 is
     * shown before any work starts.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationPoster.createChannel(applicationContext, channelName)
            startForeground(101, NotificationCompat.Builder(this, channelName)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_push)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(channelName)
                .build())
        }
    }

    /**
     * Initialised during construction, before the framework calls onCreate, so it is already set
     * when onCreate reads it.
     */
    private val channelName = "Washie Notifications"

    override fun onHandleIntent(intent: Intent?) {
        try {
            val lastLatitude  = AppPreferences.getString(this, LocationConstants.latitudeKey)
            val lastLongitude = AppPreferences.getString(this, LocationConstants.longitudeKey)

            // Coordinates are stored as strings; a missing or non-numeric value gives null, skips
            // the fetch and only re-arms the alarm.
            val latitude = lastLatitude.toDoubleOrNull()
            val longitude = lastLongitude.toDoubleOrNull()

            if (latitude != null && longitude != null) {
                val callback = WeatherLoadCallback(latitude, this, longitude)
                val weatherRepository = WeatherRepository.getSource()
                weatherRepository.fetchWeather(latitude, longitude, callback)
            } else {
                // Re-arms only while hourly_alarm is true; the IntentService stops itself once
                // onHandleIntent returns.
                AlarmScheduler.scheduleAlarm(applicationContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The finally block always runs: whatever the advice steps throw, the alarm is re-armed and
     * the service stopped.
     */
    private fun notifyWeather(weather: Weather) {
        try {
            try {
                val status = WeatherAdvisor.advise(weather)
                val statusText = WeatherAdvisor.getWashAnswer(status)
                val detailedMessage = WeatherAdvisor.getDetailedMessage(status)
                // Notifies only on change. If the saved text equals the new one, as with two runs
                // giving the same answer, the second run posts nothing, and the new text is saved
                // either way.
                if (! WeatherAdvisor.matchesSavedStatus(statusText)) {
                    val mainActivityIntent = Intent(this@LocalNotificationService, MainActivity::class.java)
                    showNotification(statusText, detailedMessage, mainActivityIntent)
                }
                WeatherAdvisor.saveStatusText(statusText)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            AlarmScheduler.scheduleAlarm(applicationContext)
            stopSelf()
        }
    }

    private fun showNotification(statusText: String?, body: String?, activityIntent: Intent) {
        try {
            // Nothing is posted unless NotificationChecker.isEnabled returns true, though the
            // caller still saves the status text.
            if (NotificationChecker.isEnabled(this)) {
                // A null detail becomes an empty body, and the timestamp is the current epoch time
                // in milliseconds as a string.
                val message = body ?: ""
                val timeStamp = Date().time.toString()
                val notificationData = NotificationData(1000, "", message, timeStamp,
                    R.color.main, "", activityIntent, R.drawable.ic_push, channelName
                )
                NotificationPoster
                    .showNotification(applicationContext, notificationData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
