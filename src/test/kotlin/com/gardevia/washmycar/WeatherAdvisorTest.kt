/*
 * Robolectric tests of WeatherAdvisor.advise and trimForecast on Weather values built by two
 * helpers. day() makes a daily point of a given type, maximum temperature and age in days.
 * weather() sets the current type, today's point and the following daily types, then appends a
 * CLEAR_DAY point. advise keeps what it saw between calls, so in these tests an earlier call can
 * change the status a later one returns.
 */
package com.gardevia.washmycar

import com.gardevia.washmycar.data.model.DailyPoint
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.logic.WeatherAdvisor
import com.gardevia.washmycar.logic.WeatherAdvisor.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * The app's first run sets the criteria to 4 days.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherAdvisorTest {

    /**
     * The date is daysAgo × 86,400,000 ms before now; with daysAgo = 4 that is 345,600,000 ms
     * back. The minimum is always 5.
     */
    private fun day(type: String, max: Int = 15, daysAgo: Int = 0) =
            DailyPoint(5, max, Date(System.currentTimeMillis() - daysAgo * 86_400_000L), "", type)

    // the last daily point is the one trimForecast drops
    private fun weather(now: String = "CLEAR_DAY", today: DailyPoint = day("CLEAR_DAY"), next: List<String> = listOf()) =
            Weather(type = now, today = today, daily = ArrayList((next + "CLEAR_DAY").map { day(it) }))

    @Test
    fun precipitationNowComesFirstAndIsRemembered() {
        // Snow now wins even though rain comes next.
        assertEquals(Status.SNOW, WeatherAdvisor.advise(weather("SNOW", next = listOf("RAIN"))))
        // it snowed today, fewer than the criteria days ago
        assertEquals(Status.WAIT, WeatherAdvisor.advise(weather()))
    }

    @Test
    fun rainAsManyDaysAgoAsTheCriteriaNoLongerWaits() {
        // Rain recorded on a day dated 4 days back, as old as the criteria, no longer holds the
        // next clear forecast at WAIT.
        WeatherAdvisor.advise(weather("RAIN", today = day("RAIN", daysAgo = 4)))
        assertEquals(Status.CLEAR, WeatherAdvisor.advise(weather()))
    }

    @Test
    fun precipitationCountsOnlyWithinTheCriteriaDays() {
        // today is day 1, so the fourth point is the last one within 4 days
        assertEquals(Status.RAIN_SNOW, WeatherAdvisor.advise(weather(next = listOf("CLOUDY", "CLOUDY", "SLEET"))))
        // Counting today as day 1, SLEET after three CLOUDY points falls on day 5, outside the 4
        // criteria days.
        assertEquals(Status.CLEAR, WeatherAdvisor.advise(weather(next = listOf("CLOUDY", "CLOUDY", "CLOUDY", "SLEET"))))
    }

    @Test
    fun aDryDayBelowZeroIsTooCold() {
        // Only a maximum below zero is cold: −1 gives COLD, while 0 still gives CLEAR.
        assertEquals(Status.COLD, WeatherAdvisor.advise(weather(today = day("CLEAR_DAY", max = -1))))
        assertEquals(Status.CLEAR, WeatherAdvisor.advise(weather(today = day("CLEAR_DAY", max = 0))))
    }

    @Test
    fun trimForecastPutsTodayFirstAndKeepsTheLength() {
        // The daily list is RAIN, FOG and the appended CLEAR_DAY. Trimming puts today's SNOW first
        // and drops the last point, so three points remain.
        val weather = weather(today = day("SNOW"), next = listOf("RAIN", "FOG"))
        assertEquals(listOf("SNOW", "RAIN", "FOG"), WeatherAdvisor.trimForecast(weather).daily.map { it.type })
        // The daily list of the weather passed in still has three points after trimming.
        assertEquals(3, weather.daily.size)

        val withoutToday = weather.copy(today = null)
        // With no today point, the same list instance comes back.
        assertSame(withoutToday.daily, WeatherAdvisor.trimForecast(withoutToday).daily)
    }
}
