// Stand-in for the forecast client library's units, sent as the units parameter.
package android.zetterstrom.com.forecast.models

enum class Unit {
    SI;

    override fun toString() = name.lowercase()
}
