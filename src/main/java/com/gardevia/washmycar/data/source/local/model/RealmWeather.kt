/*
 * Realm row that holds the stored weather snapshot: four integer readings, text labels and a city,
 * plus today's point and the daily list as links to RealmDailyPoint rows.
 */
package com.gardevia.washmycar.data.source.local.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class RealmWeather : RealmObject() {

    @PrimaryKey
    var id: Long = 0

    var morning = 0
    var midday = 0
    var evening = 0
    var current = 0
    var today: RealmDailyPoint? = null
    var daily: RealmList<RealmDailyPoint>? = null
    var type: String = ""
    var city: String = ""
    var morningType: String = ""
    var eveningType: String = ""
    var middayType: String = ""
}
