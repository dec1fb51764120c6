/*
 * Runs the app under Robolectric against the stub back end from StubServerRule and checks where a
 * fresh launch lands and what the location update stores. The first test follows the splash to the
 * home screen with no user signed in, then opens the address search. The second fakes device
 * positions with locateDeviceAt and polls the repository's current location until it matches.
 */
package be.weltedex

import androidx.navigation.fragment.findNavController
import be.weltedex.feature.home.HomeFragment
import be.weltedex.feature.homeSearch.HomeSearchFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun firstStartWithoutUserGoesFromTheSplashHome() {
        launchMain { activity ->
            assertTrue(activity.screen is HomeFragment)
            assertNull(activity.screen!!.findNavController().previousBackStackEntry) // the splash is gone
            assertFalse(activity.viewModel.isLogin)
            activity.findViewById<android.view.View>(R.id.homeSearchAddress).performClick()
            awaitUntil { activity.screen is HomeSearchFragment }
        }
    }

    @Test
    fun theLocationUpdateStoresThePlaceGeocodedThereElseThePosition() {
        fun stored() = runBlocking { stub.app.repository.getCurrentLocation().first() }
        locateDeviceAt(50.8490, 4.3545)
        launchMain {
            // Polled, because the location is stored some time after launch; the stub's reverse
            // geocoding is expected to turn this position into that place id.
            awaitUntil { stored()?.placeId == "addr-grote-markt-1" }
            locateDeviceAt(10.0, 10.0)
            // 10.0,10.0 has no known address in the stub, so the raw position is stored and
            // fullText stays null.
            awaitUntil { stored()?.latitude == 10.0 }
            assertNull(stored()!!.fullText)
        }
    }
}
