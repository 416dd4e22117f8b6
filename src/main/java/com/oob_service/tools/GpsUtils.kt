package com.oob_service.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

/**
 * Asks for GPS: reports true at once when the GPS provider is on, otherwise opens the location
 * settings; the caller's onActivityResult receives GPS_REQUEST.
 */
class GpsUtils(private val activity: Activity) {

    fun turnGPSOn(listener: onGpsListener) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true)
        } else {
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST)
        }
    }

    interface onGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    companion object {
        const val GPS_REQUEST = 1001
    }
}
