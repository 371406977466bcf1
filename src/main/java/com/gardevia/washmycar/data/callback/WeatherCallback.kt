/*
 * Receives a Weather value once it has been loaded.
 */
package com.gardevia.washmycar.data.callback

import com.gardevia.washmycar.data.model.Weather

interface WeatherCallback {
    fun onWeatherLoaded(weather: Weather)
}
