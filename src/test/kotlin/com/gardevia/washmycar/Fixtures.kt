package com.gardevia.washmycar

import android.os.Looper
import android.zetterstrom.com.forecast.ForecastClient
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.source.WeatherDataSource
import com.gardevia.washmycar.data.source.remote.ForecastWeatherDataSource
import com.gardevia.washmycar.services.LocationService
import com.gardevia.washmycar.services.WeatherRepository
import com.gardevia.washmycar.utils.GpsDialog
import com.gardevia.washmycar.utils.NetworkDialog
import com.sun.net.httpserver.HttpServer
import forecastserver.ForecastServer
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A forecast whose first daily point is today: days are the daily icons, today's max temperature
 * is todayMax and each later day is one degree warmer.
 */
fun forecastJson(now: String = "clear-day",
                 days: List<String> = List(8) { "clear-day" },
                 todayMax: Double = 21.8): String {
    val start = System.currentTimeMillis() / 1000
    val daily = days.mapIndexed { i, icon ->
        """{"time":${start + i * 86400},"icon":"$icon","temperatureMin":${todayMax - 8},"temperatureMax":${todayMax + i}}"""
    }
    val hourly = (0 until 24).map { """{"time":${start + it * 3600},"icon":"cloudy","temperature":${10 + it}.6}""" }
    return """{"timezone":"Europe/Stockholm","currently":{"time":$start,"icon":"$now","temperature":9.5},
        "hourly":{"data":[${hourly.joinToString(",")}]},"daily":{"data":[${daily.joinToString(",")}]}}"""
}

/**
 * Serves the forecast on loopback and points the forecast client at it.
 */
fun serveForecast(json: String): HttpServer {
    val file = File.createTempFile("forecast", ".json")
    file.deleteOnExit()
    file.writeText(json)
    val server = ForecastServer.start(file)
    System.setProperty(ForecastClient.BASE_URL_PROPERTY, ForecastServer.baseUrl(server))
    return server
}

/**
 * Runs the main looper until the condition holds, giving the forecast's HTTP thread time to answer.
 */
fun idleUntil(condition: () -> Boolean) {
    for (i in 0 until 400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    assertTrue("condition not met in time", condition())
}

/**
 * Drops the app's static singletons, which live on from one test to the next in the same JVM.
 */
fun resetApp() {
    WeatherRepository.reset()
    val fields = listOf(LocationService::class.java to "instance", GpsDialog::class.java to "dialog",
            NetworkDialog::class.java to "dialog")
    for ((type, name) in fields) type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
}

/**
 * The Weather that ForecastWeatherDataSource makes of the forecast.
 */
fun weatherFrom(json: String): Weather {
    val server = serveForecast(json)
    var result: Weather? = null
    ForecastWeatherDataSource().fetchWeather(59.33, 18.07, object : WeatherDataSource.LoadCallback {
        override fun onWeather(weather: Weather) {
            result = weather
        }

        override fun onError(message: String?) {
            fail(message)
        }
    })
    idleUntil { result != null }
    server.stop(0)
    return result!!
}
