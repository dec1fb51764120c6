/*
 * Robolectric tests of how the app starts: with a stored signed-in user, with the template's theme
 * and colour settings, when the restaurant cannot be fetched, and from a register deep link. Each
 * test gets its own StubServerRule, whose app and server seed state and check results.
 */
package be.weltedex.feature.spash

import android.graphics.Color
import android.view.View
import androidx.test.core.app.ActivityScenario
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.feature.confirm.confirmsuccess.ConfirmSuccessFragment
import be.weltedex.feature.home.HomeFragment
import be.weltedex.feature.product.ProductsFragment
import be.weltedex.launchMain
import be.weltedex.screen
import be.weltedex.ui.MainActivity
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun storedUserStartsHomeAuthorized() {
        // Storing the user before launch is what lets the start go straight to home; if login
        // gives null, nothing is stored.
        runBlocking { stub.login()?.let { stub.app.repository.saveUser(it) } }
        launchMain { activity ->
            assertTrue(activity.screen is HomeFragment)
            awaitUntil { activity.viewModel.isLogin }
        }
    }

    @Test
    fun templateStartTakesTheRestaurantsColourAndAChangedThemeModeRelaunches() {
        val prefs = SPUtils.getInstance().apply { remove("template.theme.mode") } // SPUtils keeps its instance across tests
        // The observer ends the process on ForceChangeTheme, so the theme decisions are read from the view model.
        fun decide() = SplashVM(stub.app.repository).apply { start(null); awaitUntil { state.value != SplashState.Loading } }.state.value
        assertEquals(SplashState.SkipLogin, decide())
        // With mode 2 stored, the start answers ForceChangeTheme and leaves 1 stored in its place,
        // as the next assertion checks.
        prefs.put("template.theme.mode", 2)
        assertEquals(SplashState.ForceChangeTheme, decide())
        assertEquals(1, prefs.getInt("template.theme.mode"))
        // With no stored primary colour, the products screen must show the colour the start loaded
        // for the restaurant.
        prefs.remove("template.color.primary")
        launchMain { activity ->
            val menu = { activity.screen!!.childFragmentManager.findFragmentById(R.id.homeTabContainer) as? ProductsFragment }
            awaitUntil { menu()?.view != null }
            assertEquals(Color.parseColor("#E65100"), menu()!!.primaryColor)
        }
    }

    @Test
    fun failedRestaurantDetailShowsTheMessage() {
        // Nothing is expected to listen on port 1, so every API call fails to connect, the
        // restaurant detail included.
        stub.app.sharedPrefersManager.setApiBaseUrl("http://127.0.0.1:1/api/v1/")
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            awaitUntil { activity.screen?.view != null }
            val view = activity.screen!!.requireView()
            awaitUntil { view.findViewById<View>(R.id.splashMessage).isShown }
            assertEquals(View.GONE, view.findViewById<View>(R.id.splashProgressBarLoading).visibility)
            assertTrue(activity.screen is SplashFragment)
        }
    }

    @Test
    fun registerLinkConfirmsThenReadyLogsInWithTheToken() {
        // The token matches a user's confirm_token in the stub data; the server accepts each link
        // once and answers 404 to a second use.
        launchMain("weltedex://register?token=confirm-an") { activity ->
            assertTrue(activity.screen is ConfirmSuccessFragment)
            assertNull(runBlocking { stub.app.repository.getUser().first() })
            activity.screen!!.requireView().findViewById<View>(R.id.btnAction).performClick()
            awaitUntil { activity.screen is HomeFragment }
            // The address comes from the user the server returns with the session, which drops
            // only password, confirm_token, likes and email.
            assertEquals("Grote Markt 1, 1000 Brussel", runBlocking { stub.app.repository.getUser().first() }?.address)
        }
    }
}
