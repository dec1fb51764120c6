/*
 * Exercises the product menu of restaurant 1, opened through launchMenu, with shared helpers that
 * open product details, tap texts and wait for bottom sheets. Assertions cover both what the
 * screen shows and the cart that the cart manager stores. Tests that need a user log in before
 * launch, and tests about an existing cart store it first with cartWith. Menu rows are read from
 * the laid-out children of the product list, which the tall screen qualifier keeps in view. The
 * flows run from listing, search and favourites, through coupons and likes, to adding with
 * options, across restaurants, while closed and as a group order.
 */
package be.weltedex.feature.product

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.findNavController
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.addToCart
import be.weltedex.awaitSheet
import be.weltedex.awaitUntil
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.cart.getTotalFee
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.feature.home.tabCart.dialog.NotifyConfirmSheet
import be.weltedex.feature.product.detail.ProductDetailDialogFragment
import be.weltedex.feature.product.msgAddProductToCart.MsgAddProductToCartSheet
import be.weltedex.feature.product.startOrder.StartOrderBottomFragment
import be.weltedex.launchMenu
import be.weltedex.openDetail
import be.weltedex.screen
import be.weltedex.tap
import be.weltedex.withText
import be.weltedex.ui.MainActivity
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The menu jobs, from the home screen's menu tab against stubs/server (restaurant 1 "Frituur De Hoek"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MenuTest {
    @get:Rule val stub = StubServerRule()
    private val cart get() = stub.app.cartManager

    /**
     * The user is saved only when the stub login returns one.
     */
    private fun login() = runBlocking { stub.login()?.let { stub.app.repository.saveUser(it) } }

    /** A stored cart of [restaurantId] with one line of [productId]. */
    private fun cartWith(restaurantId: Long, productId: Long) = with(cart) {
        createEmptyCart(Restaurant(restaurantId))
        addCartItem(CartItem(Product(productId, price = 1.0)))
        save()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Category headers are plain TextViews and product rows hold a productName TextView, so the
     * list reads as each header followed by its products; any other row shape makes the cast
     * throw.
     */
    private fun ProductsFragment.shown() = binding.listProducts.children.map { it.findViewById<TextView>(R.id.productName) ?: it as TextView }
        .map { it.text.toString() }.toList()

    /**
     * Searches from the window's decor view rather than from one fragment's view.
     */
    private fun MainActivity.showsText(text: String) = window.decorView.withText(text) != null

    /**
     * Two categories, each followed by its products, in menu order; €3.50 is one of the prices
     * shown.
     */
    @Test
    fun menuListsTheCategoriesAndProducts() = launchMenu { _, menu ->
        assertEquals(listOf("Frieten", "Grote friet", "Kleine friet", "Snacks", "Frikandel", "Kroket", "Pizzaburger", "Ontbijtkoek"), menu.shown())
        assertTrue(menu.requireView().withText("€3.50") != null)
        assertEquals("Frituur De Hoek", menu.binding.txtName.text.toString())
    }

    /**
     * Coupons are listed one per line as code and discount: a fixed one in euros and one as a
     * percentage.
     */
    @Test
    fun menuShowsTheRestaurantsCoupons() = launchMenu { _, menu ->
        awaitUntil { menu.binding.txtCoupons.text.toString() == "WELCOME5: €5.00 discount\nHOEK10: 10% discount" }
    }

    @Test
    fun searchingPizKeepsTheMatchingProducts() = launchMenu { _, menu ->
        menu.binding.btnSearch.performClick()
        // Only Pizzaburger matches "piz", so only its category header stays with it.
        menu.requireView().type(R.id.edtSearch, "piz")
        awaitUntil { menu.shown() == listOf("Snacks", "Pizzaburger") }
    }

    @Test
    fun favouritesFilterShowsTheLikedProducts() {
        // Favourites need a signed-in user.
        login()
        launchMenu { _, menu ->
            awaitUntil { menu.binding.chkFavorites.isShown }
            menu.binding.chkFavorites.performClick()
            awaitUntil { menu.shown() == listOf("Favorites", "Frikandel") }
            menu.binding.chkFavorites.performClick()
            // Unchecking the filter brings back all eight rows.
            awaitUntil { menu.shown().size == 8 }
            // A take-away group order in the cart leaves the favourites as they are.
            with(cart) { createEmptyCart(Restaurant(1)); deliveryMode = PickUpOptionsType.GroupOrder; grouping = Group(id = 51, type = PickUpOptionsType.TakeAway.value); save() }
            menu.binding.chkFavorites.performClick()
            awaitUntil { menu.shown() == listOf("Favorites", "Frikandel") }
            // Unliking a favourite takes it off the list.
            menu.requireView().withText("Frikandel")!!.let { (it.parent.parent as View).findViewById<View>(R.id.productLike) }.performClick()
            awaitUntil { menu.shown() == listOf("Favorites") }
        }
    }

    @Test
    fun likeTogglesOnTheServer() {
        login()
        launchMenu { _, menu ->
            val kroket = { menu.viewModel.stateValue.categories!!.flatMap { it.products.orEmpty() }.first { it.name == "Kroket" } }
            // kroket is a function, so each call reads the current state after the like round
            // trip.
            assertEquals(false, kroket().liked)
            menu.requireView().withText("Kroket")!!.let { (it.parent.parent as View).findViewById<View>(R.id.productLike) }.performClick()
            awaitUntil { kroket().liked == true }
        }
    }

    @Test
    fun couponIsSavedOrRefused() {
        login()
        // The coupon is checked against a stored cart of restaurant 1.
        cartWith(1, 100)
        launchMenu { activity, menu ->
            fun validate(code: String) {
                menu.requireView().type(R.id.edtCoupon, code)
                menu.binding.btnCoupon.performClick()
            }
            validate("WELCOME5")
            awaitUntil { cart.getCart()?.couponCode == "WELCOME5" }
            // SUMMER10 is refused as expired and FRIET1 as having reached its maximum.
            validate("SUMMER10")
            awaitUntil { activity.showsText(activity.getString(R.string.coupon_discount_is_expire)) }
            validate("FRIET1")
            awaitUntil { activity.showsText(activity.getString(R.string.coupon_discount_does_reach_to_max)) }
            // Neither refusal replaces the saved coupon in local storage.
            assertEquals("WELCOME5", stub.app.localStore.cart.get()?.couponCode)
        }
    }

    /**
     * Ontbijtkoek is past its time, so a message shows and no detail dialog is added.
     */
    @Test
    fun expiredProductShowsTheMessageInsteadOfItsDetail() = launchMenu { activity, menu ->
        menu.requireView().tap("Ontbijtkoek")
        awaitUntil { activity.showsText(activity.getString(R.string.msg_product_expire_time)) }
        assertNull(menu.childFragmentManager.findFragmentByTag(ProductDetailDialogFragment.TAG))
    }

    @Test
    fun twoProductsOpenedInTurnEachShowTheirOwnDetail() = launchMenu { _, menu ->
        fun ProductDetailDialogFragment.name() = requireView().findViewById<TextView>(R.id.detailName).text.toString()
        menu.openDetail("Pizzaburger").apply {
            assertEquals("PIZZABURGER", name())
            awaitUntil { requireView().findViewById<ViewGroup>(R.id.detailLabel).childCount > 0 } // its label row inflates off the main thread
        }.dismiss()
        // Runs the dismissal now so the next openDetail starts with the first dialog gone.
        menu.childFragmentManager.executePendingTransactions()
        assertEquals("KROKET", menu.openDetail("Kroket").name())
    }

    @Test
    fun requiredOptionNotChosenAddsNothing() = launchMenu { _, menu ->
        val detail = menu.openDetail("Grote friet")
        // Grote friet has a required option; without a choice the add stops at the option error
        // and no order-type sheet opens.
        detail.requireView().findViewById<View>(R.id.detailAddToCart).performClick()
        awaitUntil { detail.requireView().findViewById<View>(R.id.optionError).isShown }
        assertNull(detail.childFragmentManager.findFragmentByTag("OrderTypeBottomFragment"))
        assertNull(cart.getCart())
    }

    @Test
    fun optionsQuantityThreeTakeAwayMakeTheCartLine() = launchMenu { _, menu ->
        val detail = menu.openDetail("Grote friet")
        detail.requireView().apply {
            tap("Mayonaise +€0.80")
            tap("Uitjes +€0.50")
            // Two plus clicks take the quantity from 1 to 3.
            repeat(2) { findViewById<View>(R.id.detailBtnPlus).performClick() }
            // Each portion costs 4.80 (a 3.50 base plus 0.80 and 0.50 for the options), and 3 ×
            // 4.80 = 14.40.
            assertEquals("€14.40", findViewById<TextView>(R.id.detailAddToCart).text.toString())
        }
        addToCart(detail)
        awaitUntil { cart.getCart()?.cartItems?.size == 1 }
        // The cart is stored with take-away as its delivery mode.
        val line = stub.app.localStore.cart.get()!!.also { assertEquals(PickUpOptionsType.TakeAway, it.deliveryMode()) }.cartItems!!.single()
        assertEquals(3, line.quantities)
        // Only the selected items of each option group are compared, keyed by the group name.
        assertEquals(listOf("Saus" to listOf("Mayonaise"), "Extra" to listOf("Uitjes")),
            line.options!!.map { o -> o.name to o.optionItems!!.filter { it.isSelected }.map { it.name } })
        assertEquals(14.4, line.getTotalFee(), 0.001)
    }

    @Test
    fun productOfAnotherRestaurantAsksToClearTheCart() {
        // The stored cart belongs to restaurant 2, so adding Kroket from restaurant 1 asks to
        // clear it.
        cartWith(2, 200)
        launchMenu { _, menu ->
            val detail = menu.openDetail("Kroket")
            addToCart(detail)
            detail.awaitSheet<MsgAddProductToCartSheet>("MsgAddProductToCartSheet").requireView().findViewById<View>(R.id.btnClearCart).performClick()
            // Clearing replaces it with a cart of restaurant 1 holding Kroket, product 111.
            awaitUntil { cart.getCart()?.restaurant?.id == 1L && cart.getCart()?.cartItems?.size == 1 }
            assertEquals(111L, stub.app.localStore.cart.get()!!.cartItems!!.single().products.id)
        }
    }

    /**
     * The menu navigates to restaurant 2, which is closed, and the test waits for its two rows and
     * its order time slots before adding.
     */
    @Test
    fun closedRestaurantShowsTheClosedNotice() = launchMenu { activity, menu ->
        menu.findNavController().navigate(R.id.restaurant, ProductsFragment.withArgument(2, ScreenOpenFromType.MENU.value))
        val pitta = { activity.screen as ProductsFragment }
        awaitUntil { (activity.screen as? ProductsFragment)?.run { shown() == listOf("Pitta", "Pitta kip") && viewModel.stateValue.orderTimeSlots != null } == true }
        val detail = pitta().openDetail("Pitta kip")
        detail.requireView().findViewById<View>(R.id.detailAddToCart).performClick()
        val notice = detail.awaitSheet<NotifyConfirmSheet>("NotifyConfirmSheet")
        assertTrue(notice.requireView().withText(activity.getString(R.string.cart_can_not_add_product_to_cart_cuz_restaurant_is_closed)) != null)
        // Nothing is added to the cart while the restaurant is closed.
        assertNull(cart.getCart())
    }

    @Test
    fun groupOrderFiltersPicksAndStarts() {
        login()
        launchMenu { _, menu ->
            val detail = menu.openDetail("Grote friet")
            detail.requireView().tap("Mayonaise +€0.80")
            // The group-order button leads to the sheet for choosing a group.
            addToCart(detail, R.id.btnGroupOrder)
            val sheet = detail.awaitSheet<StartOrderBottomFragment>("StartOrderBottomFragment")
            awaitUntil { sheet.viewModel.originGroup.isNotEmpty() }
            // Filtering on "kan" leaves Kantoor Noord as the only row.
            sheet.requireView().type(R.id.textGroup, "kan")
            awaitUntil { sheet.binding.listData.childCount == 1 }
            sheet.requireView().tap("Kantoor Noord")
            awaitUntil { sheet.binding.btnStartOrder.isEnabled }
            sheet.binding.btnStartOrder.performClick()
            // Kantoor Noord is group 50; the cart is created for it with the Grote friet line.
            awaitUntil { cart.getCart()?.groupOrder?.id == 50L && cart.getCart()?.cartItems?.size == 1 }
            assertEquals(PickUpOptionsType.GroupOrder, stub.app.localStore.cart.get()!!.deliveryMode())
        }
    }

    @Test
    fun groupSheetCanBeUsedAgainWhenItsRequestsFail() {
        login()
        launchMenu { _, menu ->
            val detail = menu.openDetail("Kroket")
            addToCart(detail, R.id.btnGroupOrder)
            val sheet = detail.awaitSheet<StartOrderBottomFragment>("StartOrderBottomFragment")
            awaitUntil { sheet.viewModel.originGroup.isNotEmpty() }
            sheet.requireView().type(R.id.textGroup, "kan")
            awaitUntil { sheet.binding.listData.childCount == 1 }
            val loading = mutableListOf<Boolean?>()
            // Every loading value is recorded, so the end of each request can be seen.
            sheet.viewModel.isLoading.observeForever { loading += it }
            // With the server stopped, both the group pick and the group reload fail.
            stub.server.stop()
            for (request in listOf({ sheet.requireView().tap("Kantoor Noord") }, { sheet.viewModel.getGroups() })) {
                loading.clear()
                request()
                // A last recorded value of false marks the request as ended, even though it
                // failed.
                awaitUntil { loading.lastOrNull() == false }
                // The filter field is usable again after each failed request.
                assertTrue(sheet.binding.textGroup.isEnabled)
            }
        }
    }
}
