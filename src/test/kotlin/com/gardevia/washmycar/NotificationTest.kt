/*
 * Tests the weather alarm and LocalNotificationService: when the alarm is armed and re-armed, when
 * the receiver starts the service by local hour and foreground state, and when a changed YES or NO
 * answer is posted as notification 1000 or only stored. Each test starts with saved coordinates.
 * tearDown restores the default time zone that localHour changes, and alarms and notifications
 * re-read the shadows on each use.
 */
package com.gardevia.washmycar

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import com.gardevia.ui.AppPreferences
import com.gardevia.washmycar.data.source.local.RealmWeatherDataSource
import com.gardevia.washmycar.logic.WeatherAdvisor
import com.gardevia.washmycar.main.MainActivity
import com.gardevia.washmycar.services.notification.AlarmReceiver
import com.gardevia.washmycar.services.notification.LocalNotificationService
import com.gardevia.washmycar.utils.ForegroundChecker
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private lateinit var app: Application
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private var server: HttpServer? = null
    /**
     * Captured when the test instance is built, before any localHour call changes the default.
     */
    private val timeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        resetApp()
        app = RuntimeEnvironment.getApplication()
        AppPreferences.putValue(app, "latitude", "59.33")
        AppPreferences.putValue(app, "longitude", "18.07")
    }

    @After
    fun tearDown() {
        server?.stop(0)
        TimeZone.setDefault(timeZone)
    }

    private fun dropScheduledAlarm() {
        // Cancels the next scheduled alarm, so a later check can only see an alarm armed after
        // this point.
        alarms.peekNextScheduledAlarm()?.let { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
    }

    /**
     * Class name of the component the next alarm's PendingIntent targets, or null when none is
     * scheduled.
     */
    private fun scheduledReceiver() = alarms.peekNextScheduledAlarm()?.let { shadowOf(it.operation).savedIntent.component?.className }

    // a zone in which it is now the given local hour
    private fun localHour(hour: Int) {
        // Example: for hour 23 while UTC reads 20, offset is 3 and the zone is GMT+03:00. %+03d
        // keeps the sign and two digits, so -5 gives GMT-05:00.
        val offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(offset)))
    }

    private fun appInForeground(foreground: Boolean) {
        // The only process entry the shadow reports; its importance is what the daytime test
        // checks ForecastChecker-free through ForegroundChecker.isAppInForeground.
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
        process.importance = if (foreground) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
    }

    // the service fetches on its own thread; done tells when its answer has come
    private fun runService(done: () -> Boolean): LocalNotificationService {
        // startCommand(0, 1) passes no flags and start id 1; idleUntil then waits for the fetch
        // made on the service's own thread.
        val service = Robolectric.buildService(LocalNotificationService::class.java).create().startCommand(0, 1).get()
        idleUntil(done)
        return service
    }

    /**
     * The notification the service posts under id 1000, or null when nothing was posted.
     */
    private fun posted() = notifications.getNotification(1000)

    @Test
    fun firstRunArmsTheAlarmAndLaterStartsReArmIt() {
        // The application's startup, run before the test body, already set hourly_alarm and armed
        // the alarm about three hours ahead, within 61 seconds.
        assertTrue(AppPreferences.getBoolean(app, "hourly_alarm"))
        assertEquals(AlarmReceiver::class.java.name, scheduledReceiver())
        val inThreeHours = System.currentTimeMillis() + 3 * 3600_000L
        assertEquals(inThreeHours.toDouble(), alarms.peekNextScheduledAlarm()!!.triggerAtTime.toDouble(), 61_000.0)

        // A second onCreate with the setting on arms again; with it off and the alarm dropped,
        // nothing is armed.
        app.onCreate()
        assertEquals(AlarmReceiver::class.java.name, scheduledReceiver())

        AppPreferences.putValue(app, "hourly_alarm", false)
        dropScheduledAlarm()
        app.onCreate()
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun atNightTheAlarmOnlyReArms() {
        // At 23 local time the receiver starts no service but still arms the next alarm.
        localHour(23)
        appInForeground(false)
        AlarmReceiver().onReceive(app, Intent())
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(AlarmReceiver::class.java.name, scheduledReceiver())
    }

    @Test
    fun byDayTheAlarmStartsTheServiceUnlessTheAppIsInTheForeground() {
        localHour(12)
        appInForeground(true)
        assertTrue(ForegroundChecker.isAppInForeground(app))
        // The alarm is dropped so that the assert after onReceive proves the receiver armed it
        // again.
        dropScheduledAlarm()
        AlarmReceiver().onReceive(app, Intent())
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(AlarmReceiver::class.java.name, scheduledReceiver())

        appInForeground(false)
        AlarmReceiver().onReceive(app, Intent())
        assertEquals(LocalNotificationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun changedAnswerIsPostedAndStored() {
        // The stored answer is YES and the forecast says rain, so the new answer differs and is
        // posted.
        WeatherAdvisor.saveStatusText("YES")
        dropScheduledAlarm()
        server = serveForecast(forecastJson(now = "rain"))
        val service = runService { posted() != null }

        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals("Washie Notifications", foreground.channelId)
        val posted = posted()
        assertEquals("Washie Notifications", posted.channelId)
        assertEquals("Rain is on the way! Don't wash your car.", shadowOf(posted).contentText)
        assertEquals(R.drawable.ic_push, posted.smallIcon.resId)
        assertEquals(app.getColor(R.color.main), posted.color)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
        // The new answer replaced the stored YES, and the dropped alarm was armed again.
        assertFalse(WeatherAdvisor.matchesSavedStatus("YES"))
        assertEquals(AlarmReceiver::class.java.name, scheduledReceiver())
    }

    @Test
    fun sameAnswerStaysSilent() {
        WeatherAdvisor.saveStatusText("NO")
        server = serveForecast(forecastJson(now = "rain"))
        // A stored NO and rain give the same answer. The wait ends once last_precipitation_date
        // has been written, which happens here even though nothing is posted.
        runService { AppPreferences.getString(app, "last_precipitation_date").isNotEmpty() }
        assertNull(posted())
    }

    @Test
    fun pushOffStaysSilentButStoresTheAnswer() {
        WeatherAdvisor.saveStatusText("NO")
        // With push off, the clear forecast's YES is still stored, yet nothing is posted.
        AppPreferences.putValue(app, "push_notifications", false)
        server = serveForecast(forecastJson())
        runService { WeatherAdvisor.matchesSavedStatus("YES") }
        assertNull(posted())
    }

    @Test
    fun failedFetchFallsBackToTheSavedWeather() {
        WeatherAdvisor.saveStatusText("NO")
        // A clear forecast is saved locally, then the fetch is made to fail, and resetApp drops
        // the repository singleton, so the answer must come from the stored weather.
        RealmWeatherDataSource.getInstance().saveWeather(weatherFrom(forecastJson()))
        serveForecast("").stop(0)
        resetApp()
        runService { posted() != null }
        // A stored NO against the saved clear weather's YES gives this text.
        assertEquals("It's a good day for a wash. Go for it.", shadowOf(posted()).contentText)
    }

    @Test
    fun withNothingToAdviseOnTheAlarmIsStillReArmed() {
        // First a failing fetch, then a blank latitude; each run must still arm a fresh alarm and
        // post nothing.
        serveForecast("").stop(0)
        dropScheduledAlarm()
        runService { scheduledReceiver() != null }

        AppPreferences.putValue(app, "latitude", "")
        dropScheduledAlarm()
        runService { scheduledReceiver() != null }
        assertNull(posted())
    }

    @Test
    fun blockedNotificationsTurnThePushSettingOff() {
        // With the system blocking notifications, opening MainActivity turns the push setting and
        // hourly_alarm off and leaves no alarm scheduled.
        notifications.setNotificationsEnabled(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(AppPreferences.getBoolean(app, "push_notifications"))
        assertFalse(AppPreferences.getBoolean(app, "hourly_alarm"))
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
