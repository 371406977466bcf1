/*
 * Checks how ForecastWeatherDataSource turns a forecast served on loopback into Weather, and that
 * a fetch from a closed server reports through onError.
 */
package com.gardevia.washmycar

import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.source.WeatherDataSource
import com.gardevia.washmycar.data.source.remote.ForecastWeatherDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ForecastWeatherDataSourceTest {

    @Test
    fun convertsTheForecast() {
        // The first daily icon, sleet, becomes today; daily holds the rest, so it starts with the
        // partly cloudy night icon.
        val weather = weatherFrom(forecastJson(now = "rain", days = listOf("sleet", "partly-cloudy-night", "clear-day")))
        // hourly points 3, 6 and 12 hold 13.6, 16.6 and 22.6 degrees; values are truncated
        assertEquals(listOf(13, 16, 22, 9), listOf(weather.morning, weather.midday, weather.evening, weather.current))
        assertEquals("RAIN", weather.type)
        assertEquals("CLOUDY", weather.middayType)
        assertEquals("Stockholm", weather.city)
        assertEquals("SLEET", weather.today!!.type)
        // todayMax defaults to 21.8, which is kept as 21.
        assertEquals(21, weather.today!!.maxTemp)
        assertEquals(listOf("PARTLY_CLOUDY_NIGHT", "CLEAR_DAY"), weather.daily.map { it.type })
        assertEquals(R.drawable.ic_cloud_moon, weather.daily[0].icon)
        // The second daily point was stamped start + 86,400 seconds; the 5 second tolerance covers
        // the time the test itself took.
        val secondsAhead = (weather.daily[0].date.time - Date().time) / 1000
        assertEquals(86400.0, secondsAhead.toDouble(), 5.0)
    }

    @Test
    fun unreachableServiceReportsAnError() {
        // Stopping the server at once leaves the client aimed at a closed port.
        serveForecast("").stop(0)
        var error: String? = null
        ForecastWeatherDataSource().fetchWeather(1.0, 2.0, object : WeatherDataSource.LoadCallback {
            override fun onWeather(weather: Weather) {}

            override fun onError(message: String?) {
                // A null message is replaced, so idleUntil still sees that the error arrived.
                error = message ?: "null"
            }
        })
        idleUntil { error != null }
        assertNotNull(error)
    }
}
