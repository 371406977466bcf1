/*
 * Drives LaunchActivity and MainActivity under Robolectric against a forecast served on loopback:
 * the permission and location flow, saved and fresh advice, the units and criteria settings, the
 * connection and GPS prompts, and the failure toasts. Each test starts from resetApp with GPS on.
 * Tests that keep a server running hold it in server so tearDown can stop it, and status reads the
 * YES or NO answer that idleUntil waits for.
 */
package com.gardevia.washmycar

import android.Manifest
import android.app.Application
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.gardevia.ui.AppPreferences
import com.gardevia.washmycar.base.LaunchActivity
import com.gardevia.washmycar.data.source.local.RealmWeatherDataSource
import com.gardevia.washmycar.main.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var app: Application
    private lateinit var locationManager: LocationManager
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Singletons such as LocationService and the two prompt dialogs survive between tests in
        // one JVM, so they are dropped first. GPS is enabled so that the GPS prompt appears only
        // where a test turns the provider off.
        resetApp()
        app = RuntimeEnvironment.getApplication()
        locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        server?.stop(0)
    }

    private fun status(activity: MainActivity) = activity.findViewById<TextView>(R.id.current_status).text.toString()

    private fun strip(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.forecast_recycler)

    /**
     * Saved coordinates let the screen fetch without a permission grant or a location update,
     * which the settings and units tests rely on.
     */
    private fun saveCoordinates() {
        AppPreferences.putValue(app, "latitude", "59.33")
        AppPreferences.putValue(app, "longitude", "18.07")
    }

    /**
     * Same coordinates as saveCoordinates, fed through the shadow location manager after the
     * grant.
     */
    private fun fix() = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 59.33
        longitude = 18.07
    }

    @Test
    fun launchOpensMainScreen() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Runs the main-looper tasks due within the next second, so a start posted up to a second
        // ahead is also captured.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(launch.isFinishing)
        // The intent LaunchActivity started is reused to build MainActivity, which shows the
        // welcome view on a fresh install.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.findViewById<android.view.View>(R.id.welcome_view).isShown)
    }

    @Test
    fun firstRunAsksPermissionThenShowsWeatherAtTheFix() {
        // Rain on the third daily point, two days after today, makes the default answer NO; every
        // other point is clear.
        server = serveForecast(forecastJson(days = listOf("clear-day", "cloudy", "rain", "clear-day", "clear-day", "clear-day", "clear-day", "clear-day")))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no permission yet, setup requests fine location only.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is made in the shadow first and then reported to the activity, as the system
        // would after its dialog; the simulated fix then leads to the fetch that idleUntil waits
        // for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(locationManager).simulateLocation(fix())
        idleUntil { status(activity).isNotEmpty() }

        // The fix is stored as a string under the same key saveCoordinates writes.
        assertEquals("59.33", AppPreferences.getString(app, "latitude"))
        assertEquals("NO", status(activity))
        val description = activity.findViewById<TextView>(R.id.current_description).text as Spanned
        assertEquals("It's going to rain.", description.toString())
        val span = description.getSpans(0, description.length, ForegroundColorSpan::class.java).single()
        assertEquals("rain", description.substring(description.getSpanStart(span), description.getSpanEnd(span)))
        assertEquals(ContextCompat.getColor(app, R.color.main), span.foregroundColor)

        val rows = strip(activity)
        // Eight daily points give seven rows. The first row is today, shown by the first two
        // letters of its weekday and 21.8 truncated to 21°.
        assertEquals(7, rows.adapter!!.itemCount)
        val today = rows.getChildAt(0)
        assertEquals(SimpleDateFormat("EEE").format(Date()).substring(0, 2), today.findViewById<TextView>(R.id.forecast_date).text)
        assertEquals("21°", today.findViewById<TextView>(R.id.forecast_temp).text)
    }

    @Test
    fun returningUserSeesSavedWeatherThenTheFreshOne() {
        saveCoordinates()
        // The saved weather has rain on its second daily point, giving NO before any fetch; the
        // served forecast is all clear, giving YES.
        RealmWeatherDataSource.getInstance().saveWeather(weatherFrom(forecastJson(days = listOf("clear-day", "rain", "clear-day"))))
        server = serveForecast(forecastJson(now = "clear-day"))
        // resetApp runs again after the saved weather is built, so the activity starts without
        // objects left over from that step.
        resetApp()

        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // After create alone the saved weather already gives NO; the fresh YES appears after start
        // and resume, once the fetch has answered.
        assertEquals("NO", status(controller.get()))
        controller.start().resume()
        idleUntil { status(controller.get()) == "YES" }
        assertEquals("Go for it.", controller.get().findViewById<TextView>(R.id.current_description).text.toString())
    }

    @Test
    fun adviceUsesTheCriteriaDaysFromSettings() {
        saveCoordinates()
        // Same forecast as the first-run test, where the default gave NO; with weather_criteria at
        // 2, the same rain no longer turns the answer to NO.
        AppPreferences.putValue(app, "weather_criteria", 2)
        server = serveForecast(forecastJson(days = listOf("clear-day", "cloudy", "rain", "clear-day", "clear-day", "clear-day", "clear-day", "clear-day")))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { status(activity).isNotEmpty() }
        assertEquals("YES", status(activity))
    }

    @Test
    fun imperialUnitsShowFahrenheit() {
        saveCoordinates()
        AppPreferences.putValue(app, "units", 1)
        // With units set to 1, 20 °C is shown as 20 × 9/5 + 32 = 68 °F.
        server = serveForecast(forecastJson(todayMax = 20.0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { strip(activity).childCount > 0 }
        assertEquals("68°", strip(activity).getChildAt(0).findViewById<TextView>(R.id.forecast_temp).text)
    }

    // A prompt dismissed with back shows again on the next screen, built on that screen.
    private fun promptsAgainOnTheNextScreen(message: String) {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(message, shadowOf(dialog).message)
        // While a prompt is up, the pull-to-refresh spinner is not running.
        assertFalse(first.get().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
        // cancel acts like the back key; idling lets the dismissal run before the first screen is
        // torn down.
        dialog.cancel()
        ShadowLooper.idleMainLooper()
        first.pause().stop().destroy()

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(dialog, again)
        // ContextWrapper is unwrapped from the dialog's themed context to reach the activity it
        // was built with.
        assertSame(second, (again.context as ContextWrapper).baseContext)
    }

    @Test
    fun offlineShowsTheConnectionDialog() {
        // A null active network reads as offline.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        promptsAgainOnTheNextScreen("Check your Internet connection")
    }

    @Test
    fun gpsOffShowsTheGpsDialog() {
        // The location permission is granted and only the GPS provider is off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        promptsAgainOnTheNextScreen("Please enable gps")
    }

    @Test
    fun deniedPermissionShowsItsToast() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // The denial is reported straight to the activity; the shadow grants are left unchanged.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Location permission need for update your current weather", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failingForecastServiceShowsNoConnection() {
        saveCoordinates()
        // A server started and stopped at once leaves the base URL on a closed port, so the fetch
        // fails.
        serveForecast("").stop(0)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No connection", ShadowToast.getTextOfLatestToast())
        // After the failure the refresh spinner is stopped as well.
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
    }
}
