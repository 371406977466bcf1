/*
 * Tracks device location from the network and GPS providers and hands each fix to callbacks that
 * fire once. requestLocation queues a callback, subscribes this listener to each enabled provider
 * for updates every 30 s or 10 m, and returns the held or last-known fix at once. When there is no
 * fix, deliverLastKnownLocation checks again after 10 s and reruns requestLocation while callbacks
 * wait. onLocationChanged stores the new fix and serves and clears the queue, and stop removes the
 * listener. lastLocation, the callback queue and locationManager are state shared across these
 * paths.
 */
package com.gardevia.washmycar.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.util.Log

class LocationService(private val context: Context) : Service(),
    LocationListener {

    companion object {
        // The minimum distance to change Updates in meters
        private const val minDistanceM: Long = 10 // 10 meters

        // The minimum time between updates in milliseconds
        private const val minTimeMs: Long = (0.5 * 60 * 1000).toLong() // 30 seconds

        private var instance: LocationService? = null

        /**
         * Lazy singleton: the Context from the first call is kept, and later calls return that
         * instance and ignore their argument.
         */
        fun getInstance(context: Context) : LocationService {
            if (instance == null) {
                instance = LocationService(context)
            }
            return instance!!
        }
    }

    // Declaring a Location Manager
    private var locationManager: LocationManager? = null

    // Flag for GPS status
    private var gpsEnabled: Boolean = false

    // Flag for network status
    private var networkEnabled: Boolean = false

    // Flag for any provider being enabled
    private var hasProvider: Boolean = false

    /**
     * requestLocation reads a last-known fix only while this is null, so once it is set it is
     * returned until onLocationChanged replaces it.
     */
    private var lastLocation: Location? = null

    // Latitude
    private var latitude: Double? = null

    // Longitude
    private var longitude: Double? = null

    /**
     * Checks if the user has granted GPS location for this app or not
     */
    fun hasLocationPermission(context: Context): Boolean {
        // Starts false, so an exception from the permission check reads as not granted.
        var hasLocPermission = false
        try {
            hasLocPermission =
                (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        }catch (e: Exception) {}
        return hasLocPermission
    }

    /**
     * The lint check is suppressed, so callers are expected to check hasLocationPermission first.
     * Without the permission the manager calls throw a SecurityException, which the catch below
     * only logs.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation(callback: LocationCallback? = null) : Location? {
        try {
            if (callback != null) {
                // The callback is queued before any provider call, so it still gets a later fix if
                // the calls below throw. Adding the same callback twice makes it fire twice.
                callbacks?.add(callback)
            }
            locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager

            // Getting GPS status
            gpsEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) as Boolean

            // Getting network status
            networkEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) as Boolean

            // With no provider enabled nothing is requested, and a missing fix falls through to
            // the retry at the end.
            if (!gpsEnabled && !networkEnabled) {
                // No provider is enabled
                hasProvider = false
            } else {
                // First get location from Network Provider
                hasProvider = true
                // Network runs first, so its fix wins. For example, with both providers on and a
                // network last-known fix, the GPS block sees lastLocation set and skips its own
                // last-known read and single update, though continuous GPS updates are still
                // registered.
                if (networkEnabled) {
                    locationManager?.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        minTimeMs, minDistanceM.toFloat(), this
                    )
                    if (locationManager != null) {
                        if (lastLocation == null && locationManager?.getLastKnownLocation(
                                LocationManager.NETWORK_PROVIDER
                            ) != null) {
                            lastLocation =
                                locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        }
                        if (lastLocation != null) {
                            latitude = lastLocation?.latitude
                            longitude = lastLocation?.longitude
                        } else {
                            // Asks for one extra fix on the main looper when nothing is cached; it
                            // arrives through onLocationChanged.
                            locationManager?.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this,
                                Looper.getMainLooper())
                        }
                    }
                }// If GPS enabled, get latitude/longitude using GPS Services
                if (gpsEnabled) {
                    locationManager?.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        minTimeMs, minDistanceM.toFloat(), this
                    )
                    if (locationManager != null) {
                        if (lastLocation == null && locationManager?.getLastKnownLocation(
                                LocationManager.GPS_PROVIDER
                            ) != null) {
                            lastLocation =
                                locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        }
                        if (lastLocation != null) {
                            latitude = lastLocation?.latitude
                            longitude = lastLocation?.longitude
                        } else {
                            locationManager?.requestSingleUpdate(LocationManager.GPS_PROVIDER, this,
                                Looper.getMainLooper())
                        }
                    }
                }
            }

        } catch (e: Exception) {
             e.printStackTrace()
        }
        // Returns null at first when there is no fix; queued callbacks are then served by the
        // delayed check 10 s later.
        if (lastLocation == null) {
            deliverLastKnownLocation()
        }
        return lastLocation
    }

    /**
     * Both provider subscriptions use this same listener, so one removeUpdates ends them.
     */
    fun stop() {
        if (locationManager != null) {
            locationManager?.removeUpdates(this@LocationService)
        }
        stopSelf()
    }

    /**
     * Re-reads the provider state on each call and overwrites the shared locationManager and
     * gpsEnabled fields.
     */
    fun isGpsEnabled(): Boolean {
        locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager

        // Getting GPS status
        gpsEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) as Boolean
        return gpsEnabled
    }

    /**
     * One-shot queue: every delivery loops over it and then clears it.
     */
    private val callbacks: ArrayList<LocationCallback>? = ArrayList()

    interface LocationCallback {
        fun onLocation(location: Location)
    }

    private fun deliverLastKnownLocation() {
        // The no-argument Handler binds to the calling thread's Looper, so requestLocation must
        // run on a thread that has one, such as the main thread.
        Handler().postDelayed( {
            if (lastLocation != null) {
                if (callbacks != null) {
                    for (c in callbacks) {
                        c.onLocation(lastLocation!!)
                    }
                }
                callbacks?.clear()
            } else {
                // TRY AGAIN
                if (callbacks == null || callbacks.size != 0) {
                    requestLocation()
                }
            }
            Log.d("ololo", "Loading last known ${lastLocation}")
        }, 10000)
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d("ololo", "onBind")
        return null
    }

    override fun onLocationChanged(location: Location?) {
        Log.d("ololo", "Location changed $location")
        // Replaces the stored fix with whichever provider reported last, without comparing
        // accuracy.
        lastLocation = location
        if (callbacks != null) {
            for (c in callbacks) {
                c.onLocation(lastLocation!!)
            }
        }
        callbacks?.clear()
        // When no Application is attached, the listener is removed and the service stopped after
        // this delivery.
        if (application == null) {
            Log.d("ololo", "App not valid")
            stop()
        }  else {
            Log.d("ololo", "App is valid")
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Log.d("ololo", "Status changed $provider , $status")
    }

    override fun onProviderEnabled(provider: String?) {
        Log.d("ololo", "Provider enabled $provider")
    }

    override fun onProviderDisabled(provider: String?) {
        Log.d("ololo", "Provider disabled $provider")
    }
}
