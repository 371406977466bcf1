// Stand-in for the forecast client library's model of the weather at one time.
package android.zetterstrom.com.forecast.models

import java.util.Date

class DataPoint {
    var time: Date = Date(0)
    var icon: Icon? = null
    var temperature: Double? = null
    var temperatureMin: Double? = null
    var temperatureMax: Double? = null
}
