/*
 * Turns a Weather forecast into a car-wash Status and maps each Status to short, detailed and
 * YES/NO texts. advise trims the forecast, then checks in turn current conditions, the first
 * precipitation day within the "weather_criteria" window, days since the last stored precipitation
 * date, and cold. Preferences holds the shared state: the last precipitation date and the last
 * YES/NO answer, which saveStatus or saveStatusText write and matchesSavedStatus reads.
 */
package com.gardevia.washmycar.logic

import android.util.Log
import com.gardevia.washmycar.data.model.DailyPoint
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.services.Preferences
import com.gardevia.washmycar.utils.DateUtils
import java.util.Date

object WeatherAdvisor {
    /**
     * findKeyword searches these in list order, so the first listed keyword present wins, not the
     * one earliest in the text.
     */
    private val keywords =
        arrayListOf("rain", "snow", "couple")

    private val rainKeyword = "rain"
    private val snowKeyword = "snow"
    private val sleetKeyword = "sleet"

    private var precipitationTypes = arrayListOf<String>(
        "RAIN",
        "SNOW",
        "SLEET"
    )
    private val lastWeatherStatusKey: String = "last_weather_status"

    private val lastPrecipitationDateKey: String = "last_precipitation_date"

    private var coldThreshold: Int = 0

    /**
     * Returns the start index and end-exclusive index; e.g. "Wait a couple of days." contains
     * neither rain nor snow, so "couple" gives (7, 13).
     */
    fun findKeyword(text: String): Pair<Int, Int>? {
        for (k in keywords) {
            val startIndex = text.indexOf(k, ignoreCase = true)
            if (startIndex >= 0) return Pair(startIndex, startIndex + k.length)
        }
        return null
    }

    fun saveStatusText(status: String) {
        Preferences.put(lastWeatherStatusKey, status)
    }

    fun saveStatus(status: Status) {
        Preferences.put(lastWeatherStatusKey, getWashAnswer(status))
    }

    /**
     * Also true when nothing is stored yet, so the first comparison always counts as a match.
     */
    fun matchesSavedStatus(status: String): Boolean {
        return Preferences.getString(lastWeatherStatusKey) == status ||
                Preferences.getString(lastWeatherStatusKey).count() == 0
    }

    /**
     * Exact case-insensitive match: "sleet" maps to RAIN_SNOW, and any other text becomes CLEAR.
     */
    private fun parseStatus(status: String): Status {
        return when {
            status.equals(rainKeyword, ignoreCase = true) -> Status.RAIN
            status.equals(snowKeyword, ignoreCase = true) -> Status.SNOW
            status.equals(sleetKeyword, ignoreCase = true) -> Status.RAIN_SNOW
            else -> Status.CLEAR
        }
    }

    /**
     * Returns 100000 when no date is stored or the date fails to parse, so WAIT is not chosen
     * unless weather_criteria exceeds that.
     */
    private fun daysSinceLastPrecipitation(): Int {
        val stringDate = Preferences.getString(lastPrecipitationDateKey)
        if (stringDate.count() == 0) {
            return 100000
        }
        return try {
            val date = DateUtils.parseDate(stringDate)
            DateUtils.daysAgo(date)
        } catch (e: Exception) {
            return 100000
        }
    }

    private fun saveLastPrecipitationDate(weather: Weather) {
        val date: Date? = weather.today?.date
        if (date != null) {
            Preferences.put(lastPrecipitationDateKey, DateUtils.formatDate(date))
        }
    }

    /**
     * Returns the 1-based position of the first precipitation day; e.g. [today CLEAR, RAIN, ...]
     * gives days 2. With none found, days is 0.
     */
    private fun findFirstPrecipitation(weather: Weather): WeatherData {
        var count = 0
        for (point in weather.daily) {
            count++
            if (isPrecipitation(point)) {
                return WeatherData(count, parseStatus(point.type))
            }
        }
        return WeatherData(
            0,
            Status.CLEAR
        )
    }

    /**
     * Prepends today and drops the last daily point, so the length is unchanged; e.g. [D1, D2, D3]
     * becomes [today, D1, D2]. Without today, the copy keeps the original list.
     */
    fun trimForecast(weather: Weather): Weather {
        var weatherCopy = weather.copy()
        val dailyDataTrimmed: ArrayList<DailyPoint> = ArrayList()
        val today: DailyPoint? = weather.today
        if(today != null) {
            dailyDataTrimmed.add(today)
            for ((index, dailyPoint) in weather.daily.withIndex()) {
                if(index != weather.daily.lastIndex) {
                    dailyDataTrimmed.add(dailyPoint)
                }
            }
            weatherCopy.daily = dailyDataTrimmed

        }
        return  weatherCopy
    }

    /**
     * Order matters: current precipitation first, then precipitation expected within the criteria,
     * then recent precipitation (WAIT), then cold. Any exception gives CLEAR. The answer is not
     * stored here: LocalNotificationService compares it with the last stored one, then stores it.
     */
    fun advise(weatherFirst: Weather): Status {
        try {
            val weatherCriteria = Preferences.getInt("weather_criteria")
            var weather = trimForecast(weatherFirst)
            if (parseStatus(weather.type) != Status.CLEAR) {
                // Stores today's date so that later calls give WAIT while fewer than
                // weather_criteria days have passed.
                saveLastPrecipitationDate(weather)
                return recordStatus(parseStatus(weather.type))
            } else {
                val firstPrecipitation = findFirstPrecipitation(weather)
                // days 0 lies outside 1..criteria, so no precipitation never matches here; with
                // criteria 3, a rain day at position 2 gives RAIN.
                if (firstPrecipitation.days in 1..weatherCriteria) {
                    return recordStatus(firstPrecipitation.type)
                }
                if (daysSinceLastPrecipitation() < weatherCriteria) {
                    return recordStatus(Status.WAIT)
                } else {
                    // coldThreshold is 0 and nothing in this object changes it, so only a maximum
                    // below 0 gives COLD.
                    if (weather.today?.maxTemp!! < coldThreshold) {
                        return recordStatus(Status.COLD)
                    }
                }
                return recordStatus(Status.CLEAR)
            }
        } catch (e: Exception) {
            Log.e("ololo", "Exception ${e.message}")
            return recordStatus(Status.CLEAR)
        }
    }

    private fun recordStatus(status: Status): Status {
        return status
    }

    /**
     * RAIN, SNOW and RAIN_SNOW share one short text; only getDetailedMessage singles out snow.
     */
    fun getStatusMessage(status: Status): String {
        return when (status) {
            Status.RAIN -> "It's going to rain."
            Status.SNOW -> "It's going to rain."
            Status.RAIN_SNOW -> "It's going to rain."
            Status.COLD -> "It's so cold."
            Status.WAIT -> "Wait a couple of days."
            Status.CLEAR -> "Go for it."
        }
    }

    fun getDetailedMessage(status: Status): String {
        return when (status) {
            Status.RAIN -> "Rain is on the way! Don't wash your car."
            Status.SNOW -> "Snow is on the way! Don't wash your car."
            Status.RAIN_SNOW -> "Rain is on the way! Don't wash your car."
            Status.COLD -> "It's so cold! Don't wash your car."
            Status.WAIT -> "Wait for a good weather! Don't wash your car."
            Status.CLEAR -> "It's a good day for a wash. Go for it."
        }
    }

    /**
     * Only CLEAR gives YES; saveStatus stores this value and matchesSavedStatus compares against
     * it.
     */
    fun getWashAnswer(status: Status): String {
        return when (status) {
            Status.RAIN -> "NO"
            Status.SNOW -> "NO"
            Status.RAIN_SNOW -> "NO"
            Status.COLD -> "NO"
            Status.WAIT -> "NO"
            Status.CLEAR -> "YES"
        }
    }

    /**
     * Case-sensitive match against the uppercase names, unlike parseStatus, which ignores case.
     */
    private fun isPrecipitation(day: DailyPoint): Boolean {
        return precipitationTypes.contains(day.type)
    }

    data class WeatherData(
        // position of the first precipitation day, counted from the "today" point
        val days: Int, val type: Status
    )

    enum class Status {
        RAIN, SNOW, RAIN_SNOW, COLD, WAIT, CLEAR
    }
}
