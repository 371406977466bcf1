/*
 * Converts Celsius to Fahrenheit rounded to the nearest integer; e.g. 21 gives 69.8, returned as
 * 70.
 */
package com.gardevia.washmycar.utils

import kotlin.math.roundToInt

object TemperatureConverter {
    fun toFahrenheit(celsius: Int): Int {
        return (celsius * 1.8 + 32).roundToInt()
    }
}
