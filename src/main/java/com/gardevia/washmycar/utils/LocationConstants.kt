/*
 * Holds shared constants: the unit-system codes stored in preferences, the latitude and longitude
 * key strings, and two request codes.
 */
package com.gardevia.washmycar.utils

object LocationConstants {
    val imperialUnits: Int = 1
    val metricUnits: Int = 0

    val latitudeKey: String = "latitude"
    val longitudeKey: String = "longitude"

    val requestCodeOne: Int = 100
    val requestCodeTwo: Int = 101
}
