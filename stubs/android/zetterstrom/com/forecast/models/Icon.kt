// Stand-in for the forecast client library's icon names.
package android.zetterstrom.com.forecast.models

import com.google.gson.annotations.SerializedName

enum class Icon {
    @SerializedName("clear-day") CLEAR_DAY,
    @SerializedName("clear-night") CLEAR_NIGHT,
    @SerializedName("rain") RAIN,
    @SerializedName("snow") SNOW,
    @SerializedName("sleet") SLEET,
    @SerializedName("wind") WIND,
    @SerializedName("fog") FOG,
    @SerializedName("cloudy") CLOUDY,
    @SerializedName("partly-cloudy-day") PARTLY_CLOUDY_DAY,
    @SerializedName("partly-cloudy-night") PARTLY_CLOUDY_NIGHT
}
