/*
 * Maps weather condition codes to drawable resources, and resolves colour resource ids on both old
 * and new API levels. Codes are lower-cased before matching, and unknown codes fall back to the
 * plain cloud icon. getColor is also used by FontUtils for coloured text spans.
 */
package com.gardevia.washmycar.utils

import android.content.Context
import android.os.Build
import com.gardevia.washmycar.R

object WeatherIcons {

    private val CLEAR_DAY = "clear_day"
    private val CLEAR_NIGHT = "clear_night"
    private val RAIN = "rain"
    private val SNOW = "snow"
    private val SLEET = "sleet"
    private val WIND = "wind"
    private val FOG = "fog"
    private val CLOUDY = "cloudy"
    private val PARTLY_CLOUDY_DAY = "partly_cloudy_day"
    private val PARTLY_CLOUDY_NIGHT = "partly_cloudy_night"

    fun getIconResource(type: String) : Int {
        // "Clear_Day" matches like "clear_day"; an unknown code such as "hail" gets the same icon
        // as "cloudy".
        when (type.toLowerCase()) {
            CLEAR_DAY -> return R.drawable.ic_sun
            CLEAR_NIGHT -> return R.drawable.ic_moon
            RAIN -> return R.drawable.ic_cloud_rain
            SNOW -> return R.drawable.ic_cloud_snow
            SLEET -> return R.drawable.ic_cloud_rain_snow
            WIND -> return R.drawable.ic_wind
            FOG -> return R.drawable.ic_cloud_stroke
            CLOUDY -> return R.drawable.ic_cloud
            PARTLY_CLOUDY_DAY -> return R.drawable.ic_cloud_sun
            PARTLY_CLOUDY_NIGHT -> return R.drawable.ic_cloud_moon
            else -> {
                return R.drawable.ic_cloud
            }
        }
    }
    fun getColor(context : Context, colorId: Int) : Int {
        // From API 23 the theme-aware overload is called with a null theme; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.resources.getColor(colorId, null)
        }
        return context.resources.getColor(colorId)
    }
}
