/*
 * Maps each SplashState posted to the splash screen onto a UI reaction: loading and load-failure
 * states toggle the progress bar and message views, several states navigate to home, group
 * selection or a confirm screen, and a theme change relaunches the app. Every navigating branch
 * passes the splash fragment id with popUp set.
 */
package be.weltedex.feature.spash

import androidx.lifecycle.Observer
import be.weltedex.R
import be.weltedex.coreSDK.extensions.gone
import be.weltedex.coreSDK.extensions.invisible
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.feature.confirm.ConfirmErrorFragment
import be.weltedex.feature.confirm.confirmsuccess.ConfirmSuccessAction
import be.weltedex.feature.confirm.confirmsuccess.ConfirmSuccessFragment
import be.weltedex.feature.spash.SplashState.*
import be.weltedex.template.utils.isAppGeneral
import com.blankj.utilcode.util.AppUtils

class SplashStateObserver constructor(private val fragment: SplashFragment) :
    Observer<SplashState> {
    override fun onChanged(t: SplashState?) {
        when (t) {
            is Loading -> {
                fragment.binding.splashMessage.invisible()
                fragment.binding.splashProgressBarLoading.visible()
            }
            is Authorized -> {
                fragment.navigate(R.id.goHome, R.id.splashFragment, popUp = true)
            }
            is SelectGroupTemplate -> {
                fragment.navigate(R.id.groupSelectingFragment,
                    R.id.splashFragment,
                    popUp = true)
            }
            is SkipLogin -> {
                fragment.navigate(R.id.homeFragment, R.id.splashFragment, popUp = true)
            }
            is Unauthorized -> fragment.triggerDeepLink(UnauthorizedDeepLinkAction(this))
            is ValidateRegister -> {
                // General builds show the plain welcome label; other builds format the template
                // label with the app name.
                val title = when (isAppGeneral()) {
                    true -> fragment.getString(R.string.login_welcome_label)
                    else -> fragment.getString(R.string.login_welcome_label_template, fragment.getString(R.string.app_name))
                }
                // The confirm screen also receives the token carried by the ValidateRegister
                // state, alongside the title, texts and the Ready action.
                fragment.navigate(R.id.confirmSuccessFragment,
                    R.id.splashFragment,
                    arguments = ConfirmSuccessFragment.withArguments(
                        title,
                        fragment.getString(R.string.text_validate_account_success_desc),
                        fragment.getString(R.string.text_validate_account_action),
                        ConfirmSuccessAction.Ready,
                        t.token),
                    popUp = true)
            }
            is LoginWithTokenSuccess -> {
                fragment.navigate(R.id.homeFragment, R.id.splashFragment, popUp = true)
            }
            is LoginWithTokenFailed -> {
                // Token login failure reuses the reset-password error texts on the error confirm
                // screen.
                fragment.navigate(R.id.confirmErrorFragment,
                    R.id.splashFragment,
                    arguments = ConfirmErrorFragment.withArguments(
                        fragment.getString(R.string.text_title_reset_password_error),
                        fragment.getString(R.string.text_desc_reset_password_error),
                        fragment.getString(R.string.text_return)
                    ),
                    popUp = true)
            }
            is FailedToLoadRestaurantDetail -> {
                fragment.binding.splashProgressBarLoading.gone()
                fragment.binding.splashMessage.visible()
            }
            is ForceChangeTheme -> {
                // Passing true asks AppUtils to kill the current process while relaunching, so the
                // app restarts from a fresh launch.
                AppUtils.relaunchApp(true)
            }
            else -> {
                fragment.binding.splashProgressBarLoading.visible()
            }
        }
    }
}
