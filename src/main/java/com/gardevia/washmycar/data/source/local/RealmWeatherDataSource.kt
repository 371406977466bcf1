/*
 * Stores one Weather snapshot in the default Realm and reads it back as a plain Weather. Each
 * public call opens its own Realm instance, works inside it and closes it before returning. Saving
 * wipes the Realm and writes the snapshot under id 1, so at most one weather row exists. Fetching
 * and observer registration do nothing here. getInstance creates the shared instance on first use
 * and returns that one until destroyInstance clears it.
 */
package com.gardevia.washmycar.data.source.local

import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.callback.WeatherCallback
import com.gardevia.washmycar.data.source.WeatherDataSource
import com.gardevia.washmycar.data.source.local.model.RealmDailyPoint
import com.gardevia.washmycar.data.source.local.model.RealmWeather
import com.gardevia.washmycar.data.source.local.model.toRealmDailyPoint
import com.gardevia.washmycar.data.source.local.model.toWeather
import io.realm.Realm
import io.realm.RealmList

class RealmWeatherDataSource : WeatherDataSource {

    companion object {
        private var INSTANCE: WeatherDataSource? = null

        fun getInstance(): WeatherDataSource {
            if (INSTANCE == null) {
                INSTANCE = RealmWeatherDataSource()
            }
            return INSTANCE!!
        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }

    private fun getRealm(): Realm = Realm.getDefaultInstance()

    private fun closeRealm(realm: Realm) {
        if (!realm.isClosed) {
            realm.close()
        }
    }

    private fun readWeather(realm: Realm): RealmWeather? {
        val realmWeather = realm.where(RealmWeather::class.java).findFirst()
        // copyFromRealm detaches the row into a standalone object, so toWeather can still read it
        // after getWeather closes the Realm.
        return if (realmWeather != null) realm.copyFromRealm(realmWeather) else null
    }

    override fun saveWeather(weather: Weather) {
        val realm = getRealm()
        // Replaces everything stored with the given weather
        realm.executeTransaction {
            // deleteAll clears every Realm class, including old daily points, so only this
            // snapshot remains afterwards.
            it.deleteAll()
            val daily = RealmList<RealmDailyPoint>()
            // Each daily point takes its list index as primary key, so three points get ids 0, 1
            // and 2; today is given id 8 below.
            var i = 0
            for (dailyPoint in weather.daily) {
                val realmDailyPoint = dailyPoint.toRealmDailyPoint(i)
                it.copyToRealmOrUpdate(realmDailyPoint)
                daily.add(realmDailyPoint)
                i++
            }
            val realmWeather = RealmWeather()
            realmWeather.id = 1L
            realmWeather.morning = weather.morning
            realmWeather.midday = weather.midday
            realmWeather.evening = weather.evening
            realmWeather.current = weather.current
            realmWeather.type = weather.type
            realmWeather.city = weather.city
            realmWeather.morningType = weather.morningType
            realmWeather.eveningType = weather.eveningType
            realmWeather.middayType = weather.middayType
            val today = weather.today
            realmWeather.today = today?.toRealmDailyPoint(8)
            realmWeather.daily = daily
            it.copyToRealmOrUpdate(realmWeather)
        }
        closeRealm(realm)
    }

    override fun getWeather(): Weather? {
        val realm = getRealm()
        val realmWeather = readWeather(realm)
        val weather = if (realmWeather != null) realmWeather.toWeather() else null
        // The Realm is closed only after the copy has been mapped.
        closeRealm(realm)
        return weather
    }

    // The local source does not fetch weather
    override fun fetchWeather(latitude: Double, longitude: Double, callback: WeatherDataSource.LoadCallback) {
    }

    override fun addObserver(observer: WeatherCallback) {
    }

    override fun removeObserver(observer: WeatherCallback) {
    }
}
