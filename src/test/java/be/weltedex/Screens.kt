package be.weltedex

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import be.weltedex.feature.product.ProductsFragment
import be.weltedex.feature.product.detail.ProductDetailDialogFragment
import be.weltedex.feature.product.orderType.OrderTypeBottomFragment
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

/** Runs [block] on the home screen's menu tab once it shows the restaurant's menu. */
fun launchMenu(block: (MainActivity, ProductsFragment) -> Unit) = launchMain { activity ->
    val menu = { activity.screen!!.childFragmentManager.findFragmentById(R.id.homeTabContainer) as ProductsFragment }
    awaitUntil { menu().viewModel.stateValue.run { !categories.isNullOrEmpty() && orderTimeSlots != null } && menu().binding.listProducts.childCount > 0 }
    block(activity, menu())
}

/** This view or the first below it showing [text]. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> children.firstNotNullOfOrNull { it.withText(text) }
    else -> null
}

/** Clicks the clickable view holding [text] (once it shows). */
fun View.tap(text: String) {
    awaitUntil { withText(text) != null }
    generateSequence(withText(text)) { it.parent as? View }.first { it.isClickable }.performClick()
}

/** The product detail this fragment shows, once loaded. */
fun Fragment.awaitDetail(): ProductDetailDialogFragment {
    val detail = { childFragmentManager.findFragmentByTag(ProductDetailDialogFragment.TAG) as? ProductDetailDialogFragment }
    awaitUntil { detail()?.view?.findViewById<View>(R.id.detailAddToCart)?.isEnabled == true }
    return detail()!!
}

/** Taps [product] in the menu; its detail once loaded. */
fun ProductsFragment.openDetail(product: String): ProductDetailDialogFragment {
    requireView().tap(product)
    return awaitDetail()
}

/** The sheet [T] this fragment shows as [tag], once it has its view. */
inline fun <reified T : DialogFragment> Fragment.awaitSheet(tag: String): T {
    awaitUntil { (childFragmentManager.findFragmentByTag(tag) as? T)?.view != null }
    return childFragmentManager.findFragmentByTag(tag) as T
}

/** Adds the product of [detail], received as [type] (a button of the order-type sheet, awaited). */
fun addToCart(detail: ProductDetailDialogFragment, type: Int = R.id.btnTakeAway) {
    detail.requireView().findViewById<View>(R.id.detailAddToCart).performClick()
    detail.awaitSheet<OrderTypeBottomFragment>("OrderTypeBottomFragment").requireView().findViewById<View>(type).performClick()
}
