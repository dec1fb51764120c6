package be.weltedex

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import be.weltedex.feature.spash.SplashFragment
import be.weltedex.ui.MainActivity
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The screen the navigation host shows. */
val MainActivity.screen: Fragment?
    get() = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

/** Runs the main looper (its clock too) while background work goes on, until [done] holds (30 s at most). */
fun awaitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Launches MainActivity (opened through [link] when given) and runs [block] on it once the splash has moved on. */
fun launchMain(link: String? = null, block: (MainActivity) -> Unit) {
    val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
    ActivityScenario.launch<MainActivity>(intent).use { scenario ->
        scenario.onActivity { activity ->
            awaitUntil { activity.screen.let { it != null && it !is SplashFragment && it.view != null } }
            block(activity)
        }
    }
}

/** Grants the location permissions and puts the device at [lat],[lng]. */
fun locateDeviceAt(lat: Double, lng: Double) {
    val app = ApplicationProvider.getApplicationContext<App>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
}
