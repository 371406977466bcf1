/*
 * Helpers for ISO-style timestamps; each call builds a fresh formatter in the default time zone,
 * so none is shared between threads.
 */
package com.gardevia.appdata

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    private fun createFormatter() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    /**
     * Returns whole days elapsed, truncated (36 hours gives 1); unparseable input yields 0, and a
     * future date gives a negative count.
     */
    fun daysSince(date: String): Int {
        return try {

            val formatter = createFormatter()
            formatter.timeZone = TimeZone.getDefault()

            val past = formatter.parse(date)
            var diff = Date().time - past.time
            diff = TimeUnit.MILLISECONDS.toDays(diff)

            diff.toInt()

        } catch (exception: Exception) {
            0
        }
    }

    fun currentTimestamp(): String {

        val formatter = createFormatter()
        formatter.timeZone = TimeZone.getDefault()

        return formatter.format(Date())
    }
}
