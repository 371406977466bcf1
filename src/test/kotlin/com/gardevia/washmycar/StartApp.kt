/*
 * Runs the app end to end against a local HTTP server on a loopback port that answers every
 * forecast request with one JSON file, then prints the status, description and forecast rows of
 * the main screen. Order matters: the server's base URL must be in the system property before the
 * app builds its ForecastClient. Permission and GPS are set before LaunchActivity starts, and
 * MainActivity is built from the intent LaunchActivity starts. A GPS fix is then simulated at the
 * given or default coordinates, and the main looper is pumped until the status is filled.
 */
package com.gardevia.washmycar

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.zetterstrom.com.forecast.ForecastClient
import com.gardevia.washmycar.base.LaunchActivity
import com.gardevia.washmycar.main.MainActivity
import forecastserver.ForecastServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user opens it and prints what the main screen shows. Not part of the default
 * test run: mvn -q test -Dtest=StartApp [-Dstart.lat=… -Dstart.lon=… -Dstart.forecast=file]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // A relative path, resolved against the working directory of the test run.
        val forecast = File(System.getProperty("start.forecast", "stubs/forecastserver/sample-forecast.json"))
        val server = ForecastServer.start(forecast)
        System.setProperty(ForecastClient.BASE_URL_PROPERTY, ForecastServer.baseUrl(server))

        // the device's part: permission granted, GPS on, a fix at the given coordinates
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // One second of looper time lets LaunchActivity's delayed work run, so it has started its
        // next activity by the time it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = System.getProperty("start.lat", "59.33").toDouble()
            longitude = System.getProperty("start.lon", "18.07").toDouble()
        })

        val status = main.findViewById<TextView>(R.id.current_status)
        // The HTTP answer comes on another thread and reaches the main looper as a posted task, so
        // the loop idles the looper and then sleeps 50 ms. After 200 rounds, about 10 s, it gives
        // up and prints whatever is shown.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (status.text.isNotEmpty()) break
            Thread.sleep(50)
        }
        server.stop(0)

        println("Wash the car? ${status.text}")
        println(main.findViewById<TextView>(R.id.current_description).text)
        val strip = main.findViewById<RecyclerView>(R.id.forecast_recycler)
        // Only rows the RecyclerView has laid out as children are printed.
        for (i in 0 until strip.childCount) {
            val row = strip.getChildAt(i)
            println("${row.findViewById<TextView>(R.id.forecast_date).text} ${row.findViewById<TextView>(R.id.forecast_temp).text}")
        }
    }
}
