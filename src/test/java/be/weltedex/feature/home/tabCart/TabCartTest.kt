/*
 * Exercises the home cart tab end to end against the stub server. Carts are set up either directly
 * through cartManager and saved before launch (open), or built by adding products from the menu
 * (fromMenu, add). The tests then check totals, buttons, coupons, rewards, time slots and order
 * placement. activity and scenario are shared by the helpers and set by whichever launch helper
 * ran. bag and vm walk the nested fragment managers at each access, so they always reach the
 * current cart page. waitFor polls and then idles the main looper, so posted UI updates land
 * before assertions.
 */
package be.weltedex.feature.home.tabCart

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.addToCart
import be.weltedex.awaitDetail
import be.weltedex.awaitSheet
import be.weltedex.awaitUntil
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.workspace.WorkspaceDelivery
import be.weltedex.feature.confirm.ConfirmPaymentError
import be.weltedex.feature.home.HomeFragment
import be.weltedex.feature.home.tabCart.dialog.delivery.ConfirmDeliverySheet
import be.weltedex.feature.home.tabCart.suggestion.ProductsSuggestionBottomSheet
import be.weltedex.feature.home.tabCart.tab.order.TabOrderFragment
import be.weltedex.feature.home.tabCart.tab.products.TabOneShopBagFragment
import be.weltedex.feature.home.tabLoyalty.loyaltyDetail.LoyaltyDetail
import be.weltedex.feature.logout.ConfirmBottomFragment
import be.weltedex.feature.product.ProductsFragment
import be.weltedex.feature.product.startOrder.StartOrderBottomFragment
import be.weltedex.launchMenu
import be.weltedex.openDetail
import be.weltedex.screen
import be.weltedex.tap
import be.weltedex.ui.MainActivity
import java.net.URL
import java.time.Clock
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The home cart tab against stubs/server: restaurant 1 delivers from €10, free from €25 (€2.50 below). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TabCartTest {
    @get:Rule val stub = StubServerRule()
    /**
     * Read from the application on each access; it is the same cart state the launched app works
     * on.
     */
    private val cart get() = stub.app.cartManager
    /**
     * lateinit: reading it before open or fromMenu has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * createdAt is set to the id, so each line gets a distinct creation time in id order. category
     * and deliverable feed the suggestion and delivery checks below.
     */
    private fun line(id: Long, price: Double, category: Long? = null, deliverable: Boolean = true) =
        CartItem(Product(id = id, name = "P$id", price = price, categoryID = category, validDelivery = deliverable), createdAt = id)

    private fun waitFor(what: () -> Boolean) {
        awaitUntil(what)
        // After the condition holds, any tasks already posted to the main looper run, so the views
        // show the state that satisfied it.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Home screen, then homeTabContainer's fragment, then tabCartContainer's fragment; null if any
     * step is missing.
     */
    private fun tab(): Fragment? = activity.screen?.childFragmentManager?.findFragmentById(R.id.homeTabContainer)
        ?.childFragmentManager?.findFragmentById(R.id.tabCartContainer)

    /**
     * Throws ClassCastException whenever the cart tab shows another page, such as the order step.
     */
    private val bag get() = tab() as TabOneShopBagFragment
    private val vm get() = bag.viewModel
    private fun text(view: TextView) = view.text.toString()

    /** Opens the app at the home cart tab with a cart of restaurant 1 holding [lines] in [mode]. */
    private fun open(mode: PickUpOptionsType, vararg lines: CartItem, restaurant: Restaurant = Restaurant(id = 1, name = "Frituur De Hoek")) {
        // Everything up to save() must happen before the launch so the app loads this cart.
        // workspaceDelivery is set after the lines are added: a €10 minimum, free delivery from
        // €25, €2.50 below.
        cart.createEmptyCart(restaurant)
        cart.deliveryMode = mode
        lines.forEach(cart::addCartItem)
        cart.getCart()!!.workspaceDelivery = WorkspaceDelivery(free = 25.0, price = 2.5, priceMin = 10.0)
        cart.save()
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // selectTab needs the home view to exist, hence the check on view.
        waitFor { activity.screen is HomeFragment && activity.screen?.view != null }
        showCart()
    }

    /** Shows the home cart tab with the cart and its totals. */
    private fun showCart() {
        (activity.screen as HomeFragment).selectTab(R.id.tabCart)
        // Waits until the view model has the cart detail and has finished loading, so the totals
        // shown are final.
        waitFor { (tab() as? TabOneShopBagFragment)?.view != null && vm.cartDetail != null && !vm.stateValue.isLoading }
    }

    /** Signs in [email] (An by default) as the app's user. */
    private fun signIn(email: String = "an@example.be", password: String = "frietje1") =
        runBlocking { stub.app.repository.login(email, password)?.let { stub.app.repository.saveUser(it) } }

    /**
     * Adds [product] from the menu ([quantity], [taps]: its options) received as [type]: a delivery to the address
     * ConfirmDeliverySheet offers, a group order for "Kantoor Noord".
     */
    private fun ProductsFragment.add(product: String, quantity: Int = 1, type: Int = R.id.btnTakeAway, vararg taps: String) {
        val detail = openDetail(product)
        // Options are tapped by their visible label.
        taps.forEach(detail.requireView()::tap)
        // The detail starts at 1, so quantity − 1 taps on plus; a quantity of 1 or less adds no
        // taps.
        repeat(quantity - 1) { detail.requireView().findViewById<View>(R.id.detailBtnPlus).performClick() }
        addToCart(detail, type)
        // The delivery confirm button is clicked only once it is enabled.
        if (type == R.id.btnDelivery) detail.awaitSheet<ConfirmDeliverySheet>("ConfirmDeliverySheet").requireView()
            .findViewById<View>(R.id.btnConfirm).also { awaitUntil(it::isEnabled) }.performClick()
        if (type == R.id.btnGroupOrder) detail.awaitSheet<StartOrderBottomFragment>("StartOrderBottomFragment").run {
            awaitUntil { viewModel.originGroup.isNotEmpty() }
            // Typing "kan" filters the group list so that "Kantoor Noord" can be tapped.
            requireView().findViewById<EditText>(R.id.textGroup).setText("kan")
            requireView().tap("Kantoor Noord")
            awaitUntil { binding.btnStartOrder.isEnabled }
            binding.btnStartOrder.performClick()
        }
        // The helper returns only after the detail has been removed, so the next step starts from
        // the menu.
        awaitUntil { !detail.isAdded }
    }

    /** Bert redeems his current reward, "2 euro korting" (€2 off fries), on the loyalty tab. */
    private fun redeem() {
        val home = activity.screen as HomeFragment
        home.selectTab(R.id.tabLoyalty)
        // Looked up again on every call, and null until the LoyaltyDetail is resumed, because the
        // tab's fragment can be replaced.
        val button = { (home.childFragmentManager.findFragmentById(R.id.homeTabContainer) as? LoyaltyDetail)?.takeIf { it.isResumed }?.binding?.btnLoyaltyGetCoupon }
        awaitUntil { button()?.run { text == "Redeem" && isEnabled } == true }
        button()!!.performClick()
        // The label change confirms that the redeem went through before the cart is shown.
        awaitUntil { button()!!.text == "Already redeemed" }
        // Lets the screen's delayed redraws run while its view still exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** The button [id] of the cart's first line. */
    private fun lineButton(id: Int): View = bag.binding.listData.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)

    private fun click(view: View) {
        view.performClick()
        // Runs the work the click posted before the caller checks anything.
        ShadowLooper.idleMainLooper()
    }

    /** Waits until [view] shows [expected]. */
    private fun shows(view: TextView, expected: String) = waitFor { text(view) == expected }

    @Test
    fun deliveryFeeBelowAndAtFreeThresholdWithPlusAndMinus() {
        // 12.50 is below the €25 free threshold, so €2.50 is charged: 15.00 in all.
        open(PickUpOptionsType.Delivery, line(1, 12.5))
        assertEquals("€2.50" to "€15.00", text(bag.binding.textDeliverValue) to text(bag.binding.textTotalValue))
        click(lineButton(R.id.btnPlus))
        // Two lines at 12.50 reach exactly €25, which counts as free delivery.
        shows(bag.binding.textTotalValue, "€25.00")
        assertEquals("€0.00", text(bag.binding.textDeliverValue))
        click(lineButton(R.id.btnMinus))
        shows(bag.binding.textTotalValue, "€15.00")
        // Minus lowers the quantity back to 1 instead of removing the line.
        assertEquals(1, cart.getCart()!!.cartItems!!.single().quantities)
    }

    @Test
    fun fixedPercentageAndInvalidCoupons() {
        runBlocking { stub.login() }
        open(PickUpOptionsType.Delivery, line(100, 12.5))
        fun coupon(code: String) {
            bag.binding.textFieldCoupon.setText(code)
            click(bag.binding.btnValidateCode)
        }
        coupon("WELCOME5")
        // WELCOME5 takes off a fixed €5: 12.50 − 5.00 + 2.50 fee = 10.00.
        shows(bag.binding.textValueCoupon, "-€5.00")
        shows(bag.binding.textTotalValue, "€10.00")
        // Clicking the coupon value takes the coupon off before the next code is tried.
        click(bag.binding.textValueCoupon)
        coupon("HOEK10")
        shows(bag.binding.textValueCoupon, "-€1.25")
        // HOEK10 takes 10% of 12.50, which is 1.25: 12.50 − 1.25 + 2.50 = 13.75.
        shows(bag.binding.textTotalValue, "€13.75")
        click(bag.binding.textValueCoupon)
        coupon("NOPE")
        // An unknown code shows the error view instead of a discount.
        waitFor { bag.binding.textCodeError.isShown }
    }

    @Test
    fun nextNeedsTheMinimumAndDeliverableProducts() {
        open(PickUpOptionsType.Delivery, line(1, 3.5))
        // 3.50 is below the €10 minimum, so Next stays disabled.
        assertFalse(bag.binding.btnNext.isEnabled)
        assertEquals("Frituur De Hoek delivers from a minimum order of €10.00.", text(bag.binding.textCostMinimumDescription))
        // The subtotal is now 12.50, above the minimum, but this line is not deliverable. After
        // save the tab must switch to the undeliverable message.
        cart.addCartItem(line(2, 9.0, deliverable = false))
        cart.save()
        shows(bag.binding.textCostMinimumDescription, "Some products cannot be delivered right now.")
        assertFalse(bag.binding.btnNext.isEnabled)
    }

    @Test
    fun removingALineAsksFirst() {
        open(PickUpOptionsType.TakeAway, line(1, 3.5), line(2, 4.0))
        fun remove(accept: Boolean) {
            click(lineButton(R.id.btnRemove))
            val confirm = bag.childFragmentManager.fragments.single { it is ConfirmBottomFragment }
            // The confirmation sheet is a child of the bag, and exactly one must be present.
            click(confirm.requireView().findViewById(if (accept) R.id.btnAccept else R.id.btnCancel))
        }
        remove(accept = false)
        // Cancel leaves both lines in place.
        assertEquals(2, bag.binding.listData.adapter!!.itemCount)
        remove(accept = true)
        // Accept removes the first row, product 1, from the stored cart as well as from the list.
        assertEquals(listOf(2L), cart.getCart()!!.cartItems!!.map { it.products.id })
        assertEquals(1, bag.binding.listData.adapter!!.itemCount)
    }

    @Test
    fun suggestionsForTheFirstLineAndAgainOnCancel() {
        open(PickUpOptionsType.TakeAway, line(100, 3.5, category = 10))
        // The suggestion sheet appears for the first line without any action from the test.
        waitFor { bag.childFragmentManager.findFragmentByTag("ViewCartSheetFragment")?.view != null }
        val sheet = bag.childFragmentManager.findFragmentByTag("ViewCartSheetFragment")!!.requireView()
        val names = sheet.findViewById<android.view.ViewGroup>(R.id.listProducts).let { l -> (0 until l.childCount).map { text(l.getChildAt(it) as TextView) } }
        assertEquals(listOf("Frikandel  €2.60", "Kroket  €2.90", "Pizzaburger  €4.50", "Ontbijtkoek  €1.50"), names)
        // Clears the recorded requests, so the check below sees only those made after cancel.
        stub.server.takeRequests()
        click(sheet.findViewById(R.id.btnCancel))
        // After cancel, the view model loads suggestions again, fetched through category 11.
        waitFor { vm.productSuggestions.value?.map { it.id } == listOf(100L, 101L) }
        assertTrue(stub.server.takeRequests().any { it.path == "/api/v1/categories/11/suggestions" })
    }

    /** Next from a take-away cart, on Monday 7 December 2026 at 12:05. */
    private fun orderStep(vararg lines: CartItem): TabOrderFragment {
        open(PickUpOptionsType.TakeAway, *lines)
        return next(LocalDateTime.of(2026, 12, 7, 12, 5))
    }

    /** Next from the cart tab at [now]. */
    private fun next(now: LocalDateTime): TabOrderFragment {
        // Must be set before the click, because the time slots are computed from this fixed clock.
        vm.clock = Clock.fixed(now.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault())
        // Kept because, after the click, bag is no longer a TabOneShopBagFragment and vm would
        // throw.
        val model = vm
        bag.binding.btnNext.performClick()
        // Waits for the order page to show with its time slots loaded.
        waitFor { (tab() as? TabOrderFragment)?.view != null && !model.stateValue.isLoading && model.stateValue.timeSlots != null }
        return tab() as TabOrderFragment
    }

    /**
     * Reads the labels of every child of the time-slot grid in order.
     */
    private fun TabOrderFragment.slots() = binding.listTimeSlots.let { g -> (0 until g.childCount).map { text(g.getChildAt(it) as TextView) } }

    @Test
    fun timeSlotsPageByPageFromNow() {
        val step = orderStep(line(1, 12.5))
        // Monday take-away: 11:00 to 21:30 every quarter; before 12:05 dropped, 8 a page.
        assertEquals("Monday 7 December", text(step.binding.textDay))
        // The first slot after 12:05 is 12:15, and a page holds 8 slots.
        assertEquals(listOf("12:15", "12:30", "12:45", "13:00", "13:15", "13:30", "13:45", "14:00"), step.slots())
        step.binding.btnNextPage.performClick()
        ShadowLooper.idleMainLooper()
        // The second page continues from 14:15, right after the first page's 14:00.
        assertEquals("14:15", step.slots().first())
        step.binding.btnPreviousPage.performClick()
        ShadowLooper.idleMainLooper()
        // Previous returns to the first page.
        assertEquals("12:15", step.slots().first())
    }

    /** Orders 2 large fries at 12:15 paying by [method]. */
    private fun order(method: String): TabOrderFragment {
        runBlocking { stub.login() }
        // 2 × 3.50 makes the 7.00 that the payment link carries below.
        return orderStep(CartItem(Product(id = 100, name = "Grote friet", price = 3.5), quantities = 2)).also { pay(it, method) }
    }

    /** Places the order of [step] at its first time slot, paying by [method]. */
    private fun pay(step: TabOrderFragment, method: String) {
        // Payment methods load separately, so they are awaited before anything is clicked.
        waitFor { step.binding.listPaymentMethods.childCount > 0 }
        val slots = step.binding.listTimeSlots
        slots.getChildAt(0).performClick()
        val payments = step.binding.listPaymentMethods
        (0 until payments.childCount).map { payments.getChildAt(it) as TextView }.single { text(it) == method }.performClick()
        ShadowLooper.idleMainLooper()
        step.binding.btnPlaceOrder.performClick()
    }

    @Test
    fun cashOrderIsStoredAndEmptiesTheCart() {
        order("Cash")
        waitFor { cart.getCart() == null }
        val stored = runBlocking { stub.app.apiService.getOrders() }.data!!.first()
        // The stub stores type 0 and one item of product 100 × 2.
        assertEquals(0 to listOf(100L to 2), stored.type to stored.items!!.map { it.productID to it.quantity })
        // Once the cart is emptied, the tab goes back to the bag page.
        waitFor { tab() is TabOneShopBagFragment }
    }

    @Test
    fun orderAtAClosedRestaurantIsRefusedAndKeepsTheCart() {
        runBlocking { stub.login() }
        open(PickUpOptionsType.TakeAway, line(200, 6.0), restaurant = Restaurant(id = 2, name = "Pitta Corner"))
        // Tuesday 15 December 2026 at 17:05 at restaurant 2; the stub refuses the order.
        pay(next(LocalDateTime.of(2026, 12, 15, 17, 5)), "Cash")
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.cart_order_restaurant_is_closing) }
        // The refused order leaves the cart untouched.
        assertEquals(listOf(200L), cart.getCart()!!.cartItems!!.map { it.products.id })
    }

    /** Orders online, opens its payment link as the browser would (or the cancel page beside it) and comes back to the app. */
    private fun payOnline(cancel: Boolean) {
        order("Pay online")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val link = shadowOf(activity).nextStartedActivity.dataString!!
        // The order is id 5 and the amount equals the 7.00 cart total.
        assertTrue(link.endsWith("/pay/5?amount=7.00"))
        assertEquals(5L, cart.orderDetail?.id)
        // STARTED pauses the activity, as if the browser were in front.
        scenario.moveToState(Lifecycle.State.STARTED)
        // Fetching the link, or the cancel page beside it, makes the stub mark the payment paid or
        // cancelled.
        URL(if (cancel) link.substringBefore('?') + "/cancel" else link).readText()
        // Resuming brings the app back, and the assertions after payOnline wait for the app's
        // reaction.
        scenario.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun onlineOrderPaidAtItsLinkClearsTheCart() {
        payOnline(cancel = false)
        // Both the in-memory cart and the one stored through localStore must be gone.
        waitFor { cart.getCart() == null && stub.app.localStore.cart.get() == null }
        waitFor { tab() is TabOneShopBagFragment }
    }

    @Test
    fun cancelledPaymentShowsConfirmPaymentErrorWhoseActionCancelsTheOrder() {
        payOnline(cancel = true)
        var dialog: ConfirmPaymentError? = null
        // The dialog is looked up by its "payment_error" tag and kept once its view exists.
        waitFor { (activity.supportFragmentManager.findFragmentByTag("payment_error") as? ConfirmPaymentError)?.also { dialog = it }?.view != null }
        val view = dialog!!.requireView()
        assertEquals(listOf("Payment failed", activity.getString(R.string.payment_failed_message)),
            listOf(text(view.findViewById(R.id.title)), text(view.findViewById(R.id.description))))
        click(view.findViewById(R.id.btnAction))
        // The action clears orderDetail and closes the dialog.
        waitFor { cart.orderDetail == null && !dialog!!.isAdded }
        assertEquals("cancelled", runBlocking { stub.app.apiService.getOrder(5) }.paymentStatus)
        // The server marks the order cancelled while the cart keeps its line.
        assertEquals(listOf(100L), cart.getCart()!!.cartItems!!.map { it.products.id })
    }

    /** The cart jobs from the start: menu, product detail, order-type sheet, cart tab. */
    private fun fromMenu(block: (ProductsFragment) -> Unit) = launchMenu { main, menu ->
        activity = main
        block(menu)
    }

    @Test
    fun deliveryCartShowsTheFeeAndTheMinimumOrder() {
        signIn()
        fromMenu { menu ->
            menu.add("Kroket", 3, R.id.btnDelivery)
            showCart()
            // 3 Kroket at 2.90 = 8.70 plus the 2.50 fee = 11.20.
            shows(bag.binding.textTotalValue, "€11.20")
            assertEquals("€8.70" to "€2.50", text(bag.binding.textValueSubtotal) to text(bag.binding.textDeliverValue))
            assertEquals("Frituur De Hoek delivers from a minimum order of €10.00.", text(bag.binding.textCostMinimumDescription))
            // The 8.70 subtotal is below the €10 minimum; the fee does not count toward it.
            assertFalse(bag.binding.btnNext.isEnabled)
            click(lineButton(R.id.btnPlus))
            // A fourth Kroket makes 11.60 + 2.50 = 14.10 and clears the minimum.
            shows(bag.binding.textTotalValue, "€14.10")
            assertTrue(bag.binding.btnNext.isEnabled)
        }
    }

    @Test
    fun justAddedLineTakesTheMinus() = fromMenu { menu ->
        menu.add("Grote friet", 2, R.id.btnTakeAway, "Mayonaise +€0.80")
        showCart()
        click(lineButton(R.id.btnMinus))
        // (3.50 + 0.80 mayonnaise) per unit; minus leaves one unit, 4.30.
        shows(bag.binding.textTotalValue, "€4.30")
        assertEquals(1, stub.app.localStore.cart.get()!!.cartItems!!.single().quantities)
    }

    @Test
    fun newLinesAreStoredWithTheirCreationTime() = repeat(20) {
        // Checked on 20 fresh lines, because kotlinx.serialization can skip a property that equals
        // its default.
        assertTrue("created_at" in stub.app.json.encodeToString(CartItem.serializer(), CartItem(Product(1))))
    }

    @Test
    fun groupDiscountGoesToTheGroupsProducts() {
        signIn()
        fromMenu { menu ->
            menu.add("Grote friet", 2, R.id.btnGroupOrder, "Mayonaise +€0.80")
            showCart()
            // 2 × 4.30 = 8.60, less the 10% group discount of 0.86, gives 7.74; take-away has no
            // fee.
            shows(bag.binding.textTotalValue, "€7.74")
            assertEquals("€8.60" to "-€0.86", text(bag.binding.textValueSubtotal) to text(bag.binding.textValueGroup))
        }
    }

    @Test
    fun redeemedRewardJoinsTheCartUntilTakenOff() {
        signIn("bert@example.be", "kroket22")
        fromMenu { menu ->
            menu.add("Kroket")
            menu.add("Grote friet", 1, R.id.btnTakeAway, "Mayonaise +€0.80")
            redeem()
            showCart()
            shows(bag.binding.textValueReward, "-€2.00")
            // Kroket 2.90 + Grote friet with mayonnaise 4.30 = 7.20, minus the €2 reward.
            shows(bag.binding.textTotalValue, "€5.20")
            click(bag.binding.textValueReward)
            // Clicking the reward value takes it off the cart, and its block is hidden.
            shows(bag.binding.textTotalValue, "€7.20")
            assertFalse(bag.binding.textRewardDiscountBlock.isShown)
        }
    }

    @Test
    fun suggestionOpensTheDetailItIsAddedFrom() = fromMenu { menu ->
        menu.add("Kleine friet")
        showCart()
        // Tapping a suggestion row by its label opens that product's detail over the bag.
        bag.awaitSheet<ProductsSuggestionBottomSheet>("ViewCartSheetFragment").requireView().tap("Kroket  €2.90")
        addToCart(bag.awaitDetail())
        // Kleine friet (2.80) plus Kroket 2.90.
        shows(bag.binding.textTotalValue, "€5.70")
        assertEquals(listOf("Kleine friet", "Kroket"), cart.getCart()!!.cartItems!!.map { it.products.name })
    }

    @Test
    fun deliveryOrderWithARewardIsStoredAndPaidAtTheCartTotal() {
        signIn("bert@example.be", "kroket22")
        fromMenu { menu ->
            menu.add("Grote friet", 3, R.id.btnDelivery, "Mayonaise +€0.80")
            redeem()
            showCart()
            shows(bag.binding.textValueReward, "-€2.00")
            // 3 × 4.30 = 12.90, plus the €2.50 fee because the order is under €25, minus €2 =
            // 13.40.
            shows(bag.binding.textTotalValue, "€13.40")
            pay(next(LocalDateTime.of(2026, 12, 11, 17, 5)), "Pay online")
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            // The payment link's amount must equal the cart total shown, 13.40.
            assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("/pay/5?amount=13.40"))
            val stored = OkHttpClient().newCall(Request.Builder().url(stub.server.baseUrl + "orders/5")
                .header("Authorization", "Bearer " + stub.app.sharedPrefersManager.getAuthorization()).build()).execute().body!!.string()
            // The stored order's total is read raw with the saved bearer token.
            assertTrue(stored, "\"total\":13.4," in stored)
            // After the order, the redeemed reward can no longer be fetched.
            assertTrue(runBlocking { stub.app.repository.getMyRedeem().last() } is Resource.Error)
        }
    }
}
