/*
 * Hosts the navigation graph and reacts to MainActivityViewModel's app-wide LiveData. Those are
 * login loss, payment outcome of the cart's order and new-version notice. It also starts location
 * tracking and notification loading. onResume asks the server about the cart's order each time,
 * and the result comes back through paymentDialogType. It implements the home screen's navigation
 * by switching the cart tab step and selecting the tab.
 */
package be.weltedex.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import be.weltedex.App
import be.weltedex.R
import be.weltedex.base.BaseActivity
import be.weltedex.feature.confirm.ConfirmPaymentError
import be.weltedex.feature.home.HomeFragment
import be.weltedex.feature.home.manager.IHomeNavigation
import be.weltedex.feature.home.tabCart.manager.HomeTabCartVM

/** Hosts the navigation graph (its start destination is the splash screen) and the app-wide events of [MainActivityViewModel]. */
class MainActivity : BaseActivity<MainActivityViewModel, Unit, ViewBinding>(R.layout.activity_main),
    IHomeNavigation, IEventListener {
    val viewModel by viewModels<MainActivityViewModel>()
    private val cartViewModel by viewModels<HomeTabCartVM>()
    private val navHost get() = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    /**
     * Granting either fine or coarse location is enough to start tracking.
     */
    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (it.containsValue(true)) requestLocation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.updateCurrentLanguage()
        viewModel.fetchFirebaseConfig()
        // If coarse location is already granted, tracking starts without asking.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) requestLocation()
        // Every non-null user emission reloads notifications, including one after a later login.
        viewModel.repository.getUser().asLiveData().observe(this) { if (it != null) viewModel.loadNotifications() }
        // The user was logged out (the session could not be renewed): sign in again.
        viewModel.loginEvent.observe(this) { openLoginScreen(0) }
        // The pair holds the status constant and the order id; only the status is used here.
        viewModel.paymentDialogType.observe(this) { (type, _) ->
            when (type) {
                PAYMENT_FAILED -> ConfirmPaymentError.newInstance().setOnTapActionListener { dialog ->
                    viewModel.cancelOrder { cancelled ->
                        runOnUiThread {
                            // History is removed only when the server confirmed the cancel; the
                            // dialog closes either way.
                            if (cancelled) viewModel.removeOldHistory()
                            dialog.dismiss()
                        }
                    }
                }.show(supportFragmentManager, "payment_error")
                // The paid order's cart is done: cleared first, so the order detail removed after it stays gone;
                // the cart tab goes back to its products, as after a cash order.
                PAYMENT_PAID -> {
                    viewModel.destroyCart()
                    cartViewModel.enableTabCart(0)
                    viewModel.removeOldHistory()
                }
            }
        }
        viewModel.newVersionAvailable.observe(this) {
            if (it) showWarningDialog?.invoke(getString(R.string.new_version_title), getString(R.string.new_version_message)) {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a "failed" or "paid" status posts a dialog type; with no order in the cart nothing
        // happens.
        viewModel.checkOrderInCart()
    }

    private fun requestLocation() = viewModel.requestLocation((application as App).gpsUtils)

    override fun requestLocationPermission() =
        locationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))

    /** Shows the cart tab's order step. */
    override fun onGoTabOrderEvent() {
        // Step 1 is the order step, where 0 is the products step. The tab is selected only when
        // the primary fragment is HomeFragment.
        cartViewModel.enableTabCart(1)
        (navHost.childFragmentManager.primaryNavigationFragment as? HomeFragment)?.selectTab(R.id.tabCart)
    }

    override fun openLoginScreen(type: Int) = navHost.navController.navigate(R.id.loginFragment)
}
