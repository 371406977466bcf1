/*
 * Realm row for one day of forecast: a temperature range, a date and two text labels, keyed by a
 * numeric id.
 */
package com.gardevia.washmycar.data.source.local.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class RealmDailyPoint : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var minTemp = 0
    var maxTemp = 0
    var date: Date = Date()
    var title: String = ""
    var type: String = ""
}
