package be.weltedex.feature.spash

import be.weltedex.R
import be.weltedex.coreSDK.extensions.navigate

/**
 * The start of a signed-out user the app does not let in as a guest ([SplashState.Unauthorized],
 * handed over by [observer]): the login screen takes the splash screen's place.
 */
class UnauthorizedDeepLinkAction(private val observer: SplashStateObserver) {
    fun run(fragment: SplashFragment) {
        fragment.navigate(R.id.loginFragment, R.id.splashFragment, popUp = true)
    }
}
