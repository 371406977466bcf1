// Stand-in for the forecast client library: asks a Dark-Sky-style forecast service over HTTP
// (GET <base>/forecast/<key>/<lat>,<lon>) and hands the parsed Forecast to the caller's Callback.
// The base address is the system property forecast.base.url.
package android.zetterstrom.com.forecast

import android.os.Handler
import android.os.Looper
import android.zetterstrom.com.forecast.models.Forecast
import android.zetterstrom.com.forecast.models.Unit
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Date

class ForecastClient private constructor(private val configuration: ForecastConfiguration) {

    companion object {
        const val BASE_URL_PROPERTY = "forecast.base.url"

        private var instance: ForecastClient? = null

        fun create(configuration: ForecastConfiguration) {
            instance = ForecastClient(configuration)
        }

        fun getInstance(): ForecastClient {
            return instance ?: throw IllegalStateException("Call ForecastClient.create first")
        }
    }

    private interface ForecastService {
        @GET("forecast/{key}/{location}")
        fun getForecast(@Path("key") key: String,
                        @Path("location") location: String,
                        @Query("exclude") exclude: String?,
                        @Query("units") units: Unit?,
                        @Query("lang") language: String?,
                        @Query("extend") extend: String?): Call<Forecast>
    }

    // the service gives times in Unix seconds
    private val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> Date(json.asLong * 1000) })
            .create()

    private val service = Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8585/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            // answers reach the caller on the main thread, as on a device
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ForecastService::class.java)

    /**
     * Fetches the forecast at the location (at time, in Unix seconds, when given); the answer goes
     * to the callback.
     */
    fun getForecast(latitude: Double,
                    longitude: Double,
                    time: Int?,
                    excludeBlocks: List<String>?,
                    unit: Unit?,
                    language: String?,
                    extendHourly: Boolean,
                    callback: Callback<Forecast>): Call<Forecast> {
        val location = "$latitude,$longitude" + (time?.let { ",$it" } ?: "")
        val call = service.getForecast(configuration.apiKey, location, excludeBlocks?.joinToString(","),
                unit, language, if (extendHourly) "hourly" else null)
        call.enqueue(callback)
        return call
    }
}
