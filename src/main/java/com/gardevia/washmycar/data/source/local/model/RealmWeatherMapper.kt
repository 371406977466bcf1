/*
 * Converts between the Realm rows and the plain Weather and DailyPoint models field by field, with
 * arguments passed in constructor order.
 */
package com.gardevia.washmycar.data.source.local.model

import com.gardevia.washmycar.data.model.DailyPoint
import com.gardevia.washmycar.data.model.Weather
import io.realm.RealmList

/**
 * A missing today maps to null, but daily must be present: the !! throws when the stored row has
 * no list.
 */
fun RealmWeather.toWeather(): Weather =
    Weather(
        morning,
        midday,
        evening,
        current,
        type,
        city,
        morningType,
        eveningType,
        middayType,
        today?.toDailyPoint(),
        daily?.toDailyPoints()!!
    )

fun RealmList<RealmDailyPoint>.toDailyPoints(): ArrayList<DailyPoint> {
    val ret = arrayListOf<DailyPoint>()
    for (point in this) ret.add(point.toDailyPoint())
    return ret
}

fun RealmDailyPoint.toDailyPoint(): DailyPoint =
    DailyPoint(
        minTemp,
        maxTemp,
        date,
        title,
        type
    )

/**
 * The caller chooses the primary key; saveWeather passes the list index, or 8 for today.
 */
fun DailyPoint.toRealmDailyPoint(id: Int): RealmDailyPoint =
    RealmDailyPoint().also {
        it.id = id.toLong()
        it.minTemp = minTemp
        it.maxTemp = maxTemp
        it.date = date
        it.title = title
        it.type = type
    }
