package be.weltedex.coreSDK.utils.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GpsUtilsTest {
    private fun fix(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = 4.35; time = System.currentTimeMillis()
    }

    @Test
    fun givesTheLastKnownThenOneNewFixOnlyWithPermission() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val got = mutableListOf<Double>()
        manager.simulateLocation(fix(50.0))
        GpsUtils(app).registerUpdateLocationListener(true) { got += it.latitude }
        assertEquals(emptyList<Double>(), got)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        GpsUtils(app).registerUpdateLocationListener(true) { got += it.latitude }
        manager.simulateLocation(fix(51.0))
        ShadowLooper.idleMainLooper()
        manager.simulateLocation(fix(52.0))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(50.0, 51.0), got)
    }
}
