/*
 * Sits between a local cache and a remote source: reads come from the local source and fetches
 * from the remote one. Each fetched result is saved locally and pushed to registered observers
 * before the caller's callback runs.
 */
package com.gardevia.washmycar.data.source

import com.gardevia.washmycar.data.callback.WeatherCallback
import com.gardevia.washmycar.data.model.Weather

class WeatherRepository(
    private val mLocalDataSource: WeatherDataSource,
    private val mRemoteDataSource: WeatherDataSource
) : WeatherDataSource {
    /**
     * A HashSet, so registering the same observer twice keeps one entry, and it is notified once
     * per update.
     */
    private val observers: HashSet<WeatherCallback> = HashSet()

    override fun getWeather(): Weather? {
        val result = mLocalDataSource.getWeather()
        // A null cached read returns null and notifies no one.
        if (result != null) {
            notifyObservers(result)
        }
        return result
    }

    override fun fetchWeather(lat: Double, lon: Double, callback: WeatherDataSource.LoadCallback) {
        mRemoteDataSource.fetchWeather(lat, lon, object : WeatherDataSource.LoadCallback {
            override fun onWeather(weather: Weather) {
                saveWeather(weather)
                callback.onWeather(weather)
            }

            override fun onError(message: String?) {
                callback.onError(message)
            }
        })
    }

    override fun saveWeather(weather: Weather) {
        mLocalDataSource.saveWeather(weather)
        notifyObservers(weather)
    }

    override fun addObserver(observer: WeatherCallback) {
        observers.add(observer)
    }

    override fun removeObserver(observer: WeatherCallback) {
        observers.remove(observer)
    }

    private fun notifyObservers(weather: Weather) {
        for (observer in observers) {
            observer.onWeatherLoaded(weather)
        }
    }

    companion object {
        private var instance: WeatherDataSource? = null

        /**
         * The arguments are used only on the first call. Later calls return the existing instance
         * even when given other sources, until clearInstance resets it.
         */
        fun getInstance(localDataSource: WeatherDataSource, remoteDataSource: WeatherDataSource): WeatherDataSource {
            if (instance == null) {
                instance = WeatherRepository(localDataSource, remoteDataSource)
            }
            return instance!!
        }

        fun clearInstance() {
            instance = null
        }
    }
}
