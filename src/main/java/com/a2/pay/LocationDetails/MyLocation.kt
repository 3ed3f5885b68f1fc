/*
 * Gets a location fix for a LocationResult supplied by the caller. getLocation keeps the
 * LocationManager and the one pending listener in fields, so a later call can cancel an earlier
 * request through mStopUpdates. The listener removes itself on its first fix, so a caller can get
 * two callbacks: a last known fix at once and one fresh fix later.
 */
package com.a2.pay.LocationDetails

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * One location fix from whichever of GPS and network is enabled. The newest last known fix, if
 * any, is handed over at once; the first fresh fix follows, after which the updates stop.
 */
open class MyLocation {

    private var locationManager: LocationManager? = null
    private var listener: LocationListener? = null

    /**
     * Returns false when neither provider is enabled or location permission is missing; otherwise
     * true, and the fix (or fixes) arrive through result.gotLocation on the main thread.
     */
    fun getLocation(context: Context, result: LocationResult): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        locationManager = lm

        // A provider whose check throws counts as disabled, so one failing check does not stop the
        // other provider.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter {
            try {
                lm.isProviderEnabled(it)
            } catch (e: Exception) {
                false
            }
        }
        if (providers.isEmpty()) return false

        // A request still waiting from an earlier call is replaced by this one.
        mStopUpdates()
        val oneFix = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                lm.removeUpdates(this)
                // Clears the field only when no newer request has replaced this listener, so a
                // late fix cannot wipe out the newer request's listener.
                if (listener === this) listener = null
                result.gotLocation(location)
            }

            // Declared for devices before Android 11, where these have no default body.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }

        return try {
            listener = oneFix
            for (provider in providers) {
                // Zero time and zero distance ask for updates as often as possible. The same
                // listener serves both providers, and the first fix from either one removes it
                // from both.
                lm.requestLocationUpdates(provider, 0L, 0f, oneFix, Looper.getMainLooper())
            }
            // Of the cached fixes, the one with the latest time wins; with none cached, only the
            // fresh fix is delivered.
            val lastKnown = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (lastKnown != null) {
                result.gotLocation(lastKnown)
            }
            true
        } catch (e: SecurityException) {
            e.printStackTrace()
            // Any updates already registered before the permission failure are removed before
            // false is returned.
            mStopUpdates()
            false
        }
    }

    private fun mStopUpdates() {
        listener?.let { locationManager?.removeUpdates(it) }
        listener = null
    }

    abstract class LocationResult {
        abstract fun gotLocation(location: Location)
    }
}
