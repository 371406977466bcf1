/*
 * Contract shared by the local source, the remote source and the repository that wraps them: a
 * cached read, an asynchronous fetch answered through LoadCallback, saving, and observer
 * registration.
 */
package com.gardevia.washmycar.data.source

import com.gardevia.washmycar.data.callback.WeatherCallback
import com.gardevia.washmycar.data.model.Weather

interface WeatherDataSource {

    fun getWeather(): Weather?

    fun fetchWeather(lat: Double, lon: Double, loadCallback: LoadCallback)
    fun addObserver(weatherCallback: WeatherCallback)
    fun saveWeather(weather: Weather)

    fun removeObserver(weatherCallback: WeatherCallback)

    interface LoadCallback {
        fun onWeather(weather: Weather)
        fun onError(message: String?)
    }
}
