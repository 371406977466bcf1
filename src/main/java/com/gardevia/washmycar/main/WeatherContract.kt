/*
 * Declares how the weather screen and its presenter talk: the presenter loads weather for an
 * optional position, and the view shows advice, weather or error text.
 */
package com.gardevia.washmycar.main

import com.gardevia.washmycar.base.mvp.BaseMVPContract
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.logic.WeatherAdvisor

interface WeatherContract {
    interface View : BaseMVPContract.View<Presenter> {
        fun showError(text:String?)
        fun showWeatherDetails(status: WeatherAdvisor.Status)
        fun showWeather(weather:Weather)
    }

    interface Presenter : BaseMVPContract.Presenter {
        fun loadWeather(latitude: Double?, longitude: Double?)
    }
}
