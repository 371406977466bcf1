/*
 * Fills one forecast row with a two-letter weekday from the point's date, the point's icon
 * resource, and its maximum temperature. The temperature is shown as stored or converted to
 * Fahrenheit, depending on the stored units preference.
 */
package com.gardevia.washmycar.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardevia.washmycar.R
import com.gardevia.washmycar.data.model.DailyPoint
import com.gardevia.washmycar.services.Preferences
import com.gardevia.washmycar.utils.LocationConstants
import com.gardevia.washmycar.utils.TemperatureConverter
import java.text.SimpleDateFormat

class ForecastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val dateView = itemView.findViewById<TextView>(R.id.forecast_date)
    private val iconView = itemView.findViewById<ImageView>(R.id.forecast_icon)
    private val tempView: TextView = itemView.findViewById(R.id.forecast_temp)


    fun bind(forecastItem: DailyPoint) {
        val formatter = SimpleDateFormat("EEE")

        try {
            // The "EEE" pattern gives the short weekday name in the default locale, and
            // subSequence(0, 2) keeps its first two characters, so "Mon" becomes "Mo".
            dateView.text = formatter.format(forecastItem.date).subSequence(0, 2).toString()
            iconView.setImageResource(forecastItem.icon)
            // A units value matching neither constant leaves the temperature text as it was.
            when (Preferences.getInt("units")) {
                LocationConstants.metricUnits -> {
                    tempView.text = "${forecastItem.maxTemp}°"
                }

                LocationConstants.imperialUnits -> {
                    tempView.text =
                        "${TemperatureConverter.toFahrenheit(forecastItem.maxTemp)}°"
                }
            }
        } catch (e: Exception) {
        }
    }
}
