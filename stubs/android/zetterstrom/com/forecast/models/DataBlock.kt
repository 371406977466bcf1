// Stand-in for the forecast client library's model of a run of data points.
package android.zetterstrom.com.forecast.models

import com.google.gson.annotations.SerializedName

class DataBlock {
    @SerializedName("data")
    var dataPoints: ArrayList<DataPoint>? = null
}
