// Stand-in for the forecast client library: the client's settings.
package android.zetterstrom.com.forecast

class ForecastConfiguration private constructor(val apiKey: String) {

    class Builder(private val apiKey: String) {
        fun build() = ForecastConfiguration(apiKey)
    }
}
