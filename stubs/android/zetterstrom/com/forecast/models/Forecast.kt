// Stand-in for the forecast client library's model of one answer.
package android.zetterstrom.com.forecast.models

class Forecast {
    var timezone: String = ""
    var currently: DataPoint? = null
    var hourly: DataBlock? = null
    var daily: DataBlock? = null
}
