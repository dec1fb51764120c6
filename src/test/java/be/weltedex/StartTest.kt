package be.weltedex

import android.view.View
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import be.weltedex.feature.spash.SplashFragment
import be.weltedex.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launchShowsSplash() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            ShadowLooper.idleMainLooper()
            val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            val shown = host.childFragmentManager.primaryNavigationFragment
            assertTrue(shown is SplashFragment)
            assertTrue(shown!!.requireView().findViewById<View>(R.id.splashProgressBarLoading).isShown)
        }
    }
}
