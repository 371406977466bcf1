/*
 * Converts a forecast DataPoint into a DailyPoint, truncating both temperatures toward zero with
 * toInt.
 */
package com.gardevia.washmycar.data.source.remote

import android.zetterstrom.com.forecast.models.DataPoint

import com.gardevia.washmycar.data.model.DailyPoint

fun DataPoint.toDailyPoint() = DailyPoint(
    temperatureMin!!.toInt(),
    temperatureMax!!.toInt(),
    time,
    "",
    icon!!.name
)
