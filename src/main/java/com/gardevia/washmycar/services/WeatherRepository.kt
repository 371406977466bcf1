/*
 * Lazily built singleton that forwards every WeatherDataSource call to the repository DataProvider
 * supplies when the wrapper is first created. If that delegate is null, each call does nothing and
 * getWeather returns null.
 */
package com.gardevia.washmycar.services

import com.gardevia.washmycar.data.DataProvider
import com.gardevia.washmycar.data.callback.WeatherCallback
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.source.WeatherDataSource

class WeatherRepository : WeatherDataSource {

    companion object {
        private var instance : WeatherDataSource? = null

        fun getSource() : WeatherDataSource {
            if (instance == null) {
                val repository = WeatherRepository()
                repository.delegate = DataProvider.getRepository()
                instance = repository
            }
            return instance!!
        }

        /**
         * Drops the cached instance and clears DataProvider, so the next getSource builds a new
         * wrapper around a freshly fetched delegate.
         */
        fun reset() {
            instance = null
            DataProvider.clearAll()
        }
    }

    private val refreshKey = "refresh_weather"

    /**
     * Set only by getSource, right after construction.
     */
    private var delegate : WeatherDataSource? = null

    override fun getWeather(): Weather? {
        return delegate?.getWeather()
    }

    override fun fetchWeather(latitude: Double, longitude: Double, callback: WeatherDataSource.LoadCallback)  {
        delegate?.fetchWeather(latitude, longitude, callback)
    }

    override fun saveWeather(weather: Weather) {
        delegate?.saveWeather(weather)
    }

    override fun addObserver(observer: WeatherCallback) {
        delegate?.addObserver(observer)
    }

    override fun removeObserver(observer: WeatherCallback) {
        delegate?.removeObserver(observer)
    }
}
