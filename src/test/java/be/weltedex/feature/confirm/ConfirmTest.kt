/*
 * Checks ConfirmSuccessFragment's action button. The change-password action must navigate to
 * login. A register deep link with an unknown token must surface the server's message in a
 * snackbar.
 */
package be.weltedex.feature.confirm

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.feature.auth.login.LoginFragment
import be.weltedex.feature.confirm.confirmsuccess.ConfirmSuccessAction
import be.weltedex.feature.confirm.confirmsuccess.ConfirmSuccessFragment
import be.weltedex.launchMain
import be.weltedex.screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun changePasswordActionOpensLogin() {
        launchMain { activity ->
            val args = ConfirmSuccessFragment.withArguments("Done", "Password changed", "Log in", ConfirmSuccessAction.ChangePassword)
            // Navigates straight to the confirm screen with withArguments, from whichever screen
            // the launch ended on.
            activity.screen!!.findNavController().navigate(R.id.confirmSuccessFragment, args)
            awaitUntil { activity.screen is ConfirmSuccessFragment }
            activity.screen!!.requireView().findViewById<View>(R.id.btnAction).performClick()
            // Polled, because navigation completes on later main-looper passes.
            awaitUntil { activity.screen is LoginFragment }
        }
    }

    @Test
    fun usedOrUnknownRegisterLinkShowsTheServersMessage() = launchMain("weltedex://register?token=no-such-token") { activity ->
        activity.screen!!.requireView().findViewById<View>(R.id.btnAction).performClick()
        // The safe call is needed because the snackbar text view exists only once the snackbar is
        // shown.
        awaitUntil { activity.findViewById<TextView>(R.id.snackbar_text)?.text == "This link is unknown or was used" }
    }
}
