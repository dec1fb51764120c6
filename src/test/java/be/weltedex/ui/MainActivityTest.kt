/*
 * Robolectric tests of the main activity against the stub server: losing the session when a token
 * refresh fails and signing in again afterwards, and the new-version check fed by remote config
 * values. Those values are written into the SharedPreferences file the Remote Config stub reads on
 * fetch, and commit stores them synchronously before launchMain.
 */
package be.weltedex.ui

import android.content.Context
import android.view.View
import android.widget.EditText
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.feature.auth.login.LoginFragment
import be.weltedex.feature.home.HomeFragment
import be.weltedex.launchMain
import be.weltedex.screen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val stub = StubServerRule()
    private val prefs get() = stub.app.sharedPrefersManager
    private fun user() = runBlocking { stub.app.repository.getUser().first() }

    private fun signIn() = runBlocking { stub.login()?.let { stub.app.repository.saveUser(it) } }

    private fun remoteStableVersion(version: Int) = stub.app.getSharedPreferences("firebase.remote_config", Context.MODE_PRIVATE).edit()
        .putString("stable_versions_android", """{"apps":[{"app_id":"be.weltedex","stable_version":$version}]}""").commit()

    @Test
    fun failedRefreshOfAnExpiredSessionSignsOutOpensLoginAndALaterSignInWorks() {
        signIn()
        // Every session now expires 1 s in the past, so the first authorized call gets 401, and
        // the refresh that follows then answers 500.
        stub.server.expireTokens()
        stub.server.failRefresh = true
        launchMain { activity ->
            awaitUntil { activity.screen is LoginFragment && user() == null }
            assertNull(prefs.getAuthorization())
            assertEquals(0L, prefs.getTokenLifeTime())
            // Calls sent with the lost session may still be answered and raise the event again: sign in once the app is quiet.
            var last = System.currentTimeMillis()
            // Each poll that finds new requests moves last forward, so the wait ends only after a
            // whole second without traffic.
            awaitUntil { if (stub.server.takeRequests().isNotEmpty()) last = System.currentTimeMillis(); System.currentTimeMillis() - last > 1000 }
            stub.server.failRefresh = false
            val view = activity.screen!!.requireView()
            // These must match a user of the stub data, else the server answers 422.
            view.findViewById<EditText>(R.id.edtEmail).setText("an@example.be")
            view.findViewById<EditText>(R.id.edtPassword).setText("frietje1")
            view.findViewById<View>(R.id.btnLogin).performClick()
            awaitUntil { activity.screen is HomeFragment && user() != null }
        }
    }

    @Test
    fun remoteStableVersion190IsANewVersion() {
        remoteStableVersion(190)
        launchMain { activity ->
            awaitUntil { activity.viewModel._newVersionAvailable.value }
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun remoteStableVersion188IsNot() {
        remoteStableVersion(188)
        launchMain { activity ->
            awaitUntil { activity.viewModel.remoteConfig.getString("stable_versions_android").contains("188") }
            assertFalse(activity.viewModel._newVersionAvailable.value)
        }
    }
}
