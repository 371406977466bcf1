/*
 * Fetches a forecast in SI units for a coordinate from the Forecast client and maps it into the
 * app's Weather model. The mapped weather or an error message goes back through LoadCallback. It
 * stores nothing, so the save and observer methods do nothing. The client is configured in init,
 * and the companion keeps one shared instance.
 */
package com.gardevia.washmycar.data.source.remote

import android.zetterstrom.com.forecast.ForecastClient
import android.zetterstrom.com.forecast.ForecastConfiguration
import android.zetterstrom.com.forecast.models.Forecast
import android.zetterstrom.com.forecast.models.Unit

import com.gardevia.washmycar.data.callback.WeatherCallback
import com.gardevia.washmycar.data.model.DailyPoint
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.data.source.WeatherDataSource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForecastWeatherDataSource : WeatherDataSource {

    init {
        // This runs for every new instance, so calling clearInstance and then getInstance
        // configures the client again.
        ForecastClient.create(ForecastConfiguration.Builder("YOUR_API_KEY").build())
    }

    // This source only fetches; it keeps no weather of its own
    override fun getWeather(): Weather? {
        return null
    }

    override fun fetchWeather(lat: Double, lon: Double, callback: WeatherDataSource.LoadCallback) {
        ForecastClient.getInstance().getForecast(lat, lon, null, null, Unit.SI, null, false, object :
            Callback<Forecast> {
            override fun onResponse(call: Call<Forecast>, response: Response<Forecast>?) {
                if (response != null) {
                    if (response.isSuccessful) {
                        // A successful response is expected to carry a body, which convert reads
                        // directly.
                        callback.onWeather(convert(response.body()!!))
                    } else {
                        // For example, an HTTP 403 with the message Forbidden reports "Fail code
                        // 403 Forbidden".
                        callback.onError("Fail code ${response.code()} ${response.message()}")
                    }
                } else {
                    // Without a response there is no code or message to report.
                    callback.onError("Fail code null null")
                }
            }

            override fun onFailure(call: Call<Forecast>, t: Throwable?) {
                // A failure with no Throwable, or with one that has no message, passes null to
                // onError.
                callback.onError(t?.message)
            }
        })
    }

    private fun convert(forecast: Forecast): Weather {
        val now = forecast.currently
        // The hourly points at positions 3, 6 and 12 are read as morning, midday and evening, so
        // the hourly list needs at least 13 entries.
        val morning = forecast.hourly?.dataPoints!![3]
        val midday = forecast.hourly?.dataPoints!![6]
        val evening = forecast.hourly?.dataPoints!![12]
        val week = ArrayList<DailyPoint>()

        // The first daily point is today; the rest make up the week
        forecast.daily?.dataPoints?.forEachIndexed { index, dataPoint ->
            if (index != 0) {
                week.add(dataPoint.toDailyPoint())
            }
        }

        // The timezone is cut to the text after its first slash. "Europe/Paris" gives "Paris", but
        // "America/Argentina/Buenos_Aires" gives "Argentina". Today's entry is null when the daily
        // block or its points are absent.
        return Weather(
            morning.temperature!!.toInt(),
            midday.temperature!!.toInt(),
            evening.temperature!!.toInt(),
            now?.temperature!!.toInt(),
            now.icon!!.name,
            forecast.timezone.split("/")[1],
            morning.icon!!.name,
            evening.icon!!.name,
            midday.icon!!.name,
            forecast.daily?.dataPoints?.get(0)?.toDailyPoint(),
            week
        )
    }

    override fun addObserver(observer: WeatherCallback) {

    }

    override fun saveWeather(weather: Weather) {

    }

    override fun removeObserver(observer: WeatherCallback) {

    }

    companion object {
        private var instance: WeatherDataSource? = null

        fun getInstance(): WeatherDataSource {
            if (instance == null) {
                instance = ForecastWeatherDataSource()
            }
            return instance!!
        }

        fun clearInstance() {
            instance = null
        }
    }
}
