/*
 * Converts between Date and one fixed text pattern, either in the device's zone or in UTC, and
 * counts whole days elapsed. Every call builds its own formatter, so no formatter state is shared
 * between callers. Missing input falls back to the current time rather than failing.
 */
package com.gardevia.washmycar.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * SimpleDateFormat is mutable and not thread-safe, so each caller gets a new one.
     */
    private fun newFormatter(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    }

    fun formatDate(date: Date? = null): String {
        val formatter = newFormatter()
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(date ?: Date())
    }

    fun parseDate(string: String?): Date {
        val formatter = newFormatter()
        formatter.timeZone = TimeZone.getDefault()
        // Null, empty or the text "null" is swapped for the current local time, formatted and
        // parsed back. Text that doesn't match the pattern makes parse throw ParseException.
        return formatter.parse(if (string.isNullOrEmpty() || string == "null") formatDate(null) else string)
    }

    fun formatUtc(date: Date? = null): String {
        val formatter = newFormatter()
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date ?: Date())
    }

    /**
     * Reads a formatUtc string as UTC; null or "null" gives the current time.
     */
    fun parseUtc(string: String? = null): Date {
        val formatter = newFormatter()
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        var finalString = string
        // Unlike parseDate, an empty string is not replaced and goes straight to parse.
        if (finalString == null || finalString == "null") {
            finalString = formatUtc(null)
        }
        return formatter.parse(finalString)
    }

    /**
     * Gives whole days between now and creationDate, truncated toward zero: 47 hours gives 1, a
     * future date gives 0 or less, and null gives 0.
     */
    fun daysAgo(creationDate: Date?, nonzeroBased: Boolean = false): Int {
        if (creationDate != null) {
            // Date.time is epoch milliseconds whatever the zone, so this difference is real
            // elapsed time.
            val timeDiff = parseUtc(null).time - creationDate.time
            val days = TimeUnit.MILLISECONDS.toDays(timeDiff)
            return days.toInt()

        } else {
            return 0
        }
    }

    /**
     * Uses the device's local hour: 22:00 to 06:59 counts as night, while 21:59 and 07:00 count as
     * day.
     */
    fun isNightTime(): Boolean {
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        return (hour < 7 || hour > 21)
    }
}
