/*
 * Single access point to the weather repository, which is built from the local Realm source and
 * the remote forecast source.
 */
package com.gardevia.washmycar.data

import com.gardevia.washmycar.data.source.WeatherDataSource
import com.gardevia.washmycar.data.source.WeatherRepository
import com.gardevia.washmycar.data.source.remote.ForecastWeatherDataSource
import com.gardevia.washmycar.data.source.local.RealmWeatherDataSource

object DataProvider {

    fun getRepository(): WeatherDataSource {
        return WeatherRepository.getInstance(
                RealmWeatherDataSource.getInstance(),
                ForecastWeatherDataSource.getInstance()
        )
    }

    /**
     * Clears the repository first, then the local and remote sources it was built from.
     */
    fun clearAll(){
        WeatherRepository.clearInstance()
        RealmWeatherDataSource.destroyInstance()
        ForecastWeatherDataSource.clearInstance()
    }
}
