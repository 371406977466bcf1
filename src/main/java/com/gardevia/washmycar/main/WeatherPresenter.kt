/*
 * Keeps the latest Weather and pushes it to the view as WeatherAdvisor advice plus the trimmed
 * forecast. Repository updates arrive through weatherListener, which is registered only between
 * onResume and onPause. loadWeather first shows the repository's stored weather if none is held,
 * then requests fresh data when both coordinates are given.
 */
package com.gardevia.washmycar.main

import com.gardevia.washmycar.base.mvp.BasePresenter
import com.gardevia.washmycar.data.callback.WeatherCallback
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.source.WeatherDataSource
import com.gardevia.washmycar.logic.WeatherAdvisor

class WeatherPresenter(view: WeatherContract.View, private val repository: WeatherDataSource) :
    BasePresenter<WeatherContract.View>(view), WeatherContract.Presenter {

    /**
     * Null until a repository value arrives; updateView does nothing while it is null.
     */
    private var weather: Weather? = null


    private val weatherListener = object : WeatherCallback {
        override fun onWeatherLoaded(weather: Weather) {
            this@WeatherPresenter.weather = weather
            updateView()
        }
    }

    private fun updateView() {
        weather?.let { weather ->
            view?.showWeatherDetails(WeatherAdvisor.advise(weather))
            view?.showWeather(WeatherAdvisor.trimForecast(weather))
        }
    }

    override fun onResume() {
        super.onResume()
        repository.addObserver(weatherListener)
        updateView()
    }

    override fun onPause() {
        super.onPause()
        repository.removeObserver(weatherListener)
    }

    override fun loadWeather(latitude: Double?, longitude: Double?) {
        if (weather == null) {
            weather = repository.getWeather()
            updateView()
        }

        if (latitude != null && longitude != null) {
            repository.fetchWeather(latitude, longitude, object : WeatherDataSource.LoadCallback {
                override fun onWeather(weather: Weather) {
                    this@WeatherPresenter.weather = weather
                }

                // The repository's error text is dropped; the view always gets the same fixed
                // message.
                override fun onError(error: String?) {
                    view?.showError("No connection")
                }
            })
        }
    }
}
