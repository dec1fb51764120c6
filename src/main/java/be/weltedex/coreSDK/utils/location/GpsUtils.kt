package be.weltedex.coreSDK.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/** The device's location from Android's LocationManager (GPS and network providers). */
class GpsUtils(private val context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun granted(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Hands [listener] the last known location at once, when there is one, then new fixes; with
     * [singleUpdate] only the first new fix. Does nothing without a location permission (GPS needs
     * the fine one).
     */
    @SuppressLint("MissingPermission")
    fun registerUpdateLocationListener(singleUpdate: Boolean, listener: (Location) -> Unit) {
        val fine = granted(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!fine && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) return
        val providers = manager.getProviders(true).filter {
            it == LocationManager.NETWORK_PROVIDER || (fine && it == LocationManager.GPS_PROVIDER)
        }
        providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let(listener)
        val updates = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (singleUpdate) manager.removeUpdates(this)
                listener(location)
            }
        }
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, updates, Looper.getMainLooper()) }
    }
}
