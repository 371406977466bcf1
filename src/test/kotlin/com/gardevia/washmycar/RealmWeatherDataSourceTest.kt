/*
 * Checks that weather saved through RealmWeatherDataSource survives dropping the singleton and is
 * read back by a new instance, and that a later save replaces the stored days rather than adding
 * to them.
 */
package com.gardevia.washmycar

import com.gardevia.washmycar.data.source.local.RealmWeatherDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealmWeatherDataSourceTest {

    @Test
    fun savedWeatherIsReadBackByAFreshSource() {
        // Destroying first makes getInstance build a fresh source over the store, which holds no
        // weather at this point.
        RealmWeatherDataSource.destroyInstance()
        assertNull(RealmWeatherDataSource.getInstance().getWeather())
        val weather = weatherFrom(forecastJson(now = "snow", days = listOf("rain", "cloudy", "fog", "wind")))
        RealmWeatherDataSource.getInstance().saveWeather(weather)

        RealmWeatherDataSource.destroyInstance()
        val read = RealmWeatherDataSource.getInstance().getWeather()!!
        // Plain fields are compared with today and daily blanked out; the day objects are checked
        // below by type, date and maximum.
        assertEquals(weather.copy(today = null, daily = arrayListOf()), read.copy(today = null, daily = arrayListOf()))
        // The first daily point, rain, comes back as today and the rest as daily.
        assertEquals(listOf("RAIN", "CLOUDY", "FOG", "WIND"), (listOf(read.today!!) + read.daily).map { it.type })
        assertEquals(weather.daily.map { it.date }, read.daily.map { it.date })
        assertEquals(weather.today!!.maxTemp, read.today!!.maxTemp)

        // a shorter forecast replaces the whole stored one
        RealmWeatherDataSource.getInstance().saveWeather(weatherFrom(forecastJson(days = listOf("clear-day", "sleet"))))
        // Only the sleet day remains; none of the four earlier days are left.
        assertEquals(listOf("SLEET"), RealmWeatherDataSource.getInstance().getWeather()!!.daily.map { it.type })
    }
}
