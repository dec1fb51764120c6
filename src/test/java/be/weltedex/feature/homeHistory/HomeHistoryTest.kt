/*
 * Tests Bert's order history from a signed-out start. Picking the history tab first leads to
 * login. After login the tab lists one row per restaurant, and clicking a row reorders that
 * restaurant's latest order. A refused reorder must leave the stored cart unchanged. An accepted
 * one replaces it with a group-order cart priced at today's option prices.
 */
package be.weltedex.feature.homeHistory

import androidx.recyclerview.widget.RecyclerView
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.product.GroupTemplate
import be.weltedex.data.model.response.product.Product
import be.weltedex.databinding.FragmentLoginBinding
import be.weltedex.databinding.ItemCategoryDetailBinding
import be.weltedex.feature.auth.login.LoginFragment
import be.weltedex.feature.home.HomeFragment
import be.weltedex.feature.home.tabCart.TabCartFragment
import be.weltedex.launchMain
import be.weltedex.screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Bert's orders (stub-data.json), newest first: at Pitta Corner a product no longer sold; at Frituur De Hoek,
 * in group Kantoor Noord (Grote friet and Frikandel only), 2 Grote friet with Mayo at 0.50 then and Andalouse, and a Kroket.
 */
@RunWith(RobolectricTestRunner::class)
class HomeHistoryTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun historyTabListsTheRestaurantsAndReordersTheirLatestOrder() {
        // The group template and a Pitta Corner cart exist before launch, so the refused reorder
        // can be compared against this cart.
        stub.app.localStore.groupTemplate.set(GroupTemplate(50))
        stub.app.cartManager.run {
            createEmptyCart(Restaurant(2, "Pitta Corner"))
            addCartItem(CartItem(Product(200, price = 8.5)))
            save()
        }
        val before = stub.app.localStore.cart.get()
        launchMain { activity ->
            val home = { activity.screen as HomeFragment }
            home().selectTab(R.id.tabHistory)
            // With no user, selecting the history tab opens the login screen instead.
            awaitUntil { (activity.screen as? LoginFragment)?.view != null }
            FragmentLoginBinding.bind(activity.screen!!.requireView()).apply {
                edtEmail.setText("bert@example.be")
                edtPassword.setText("kroket22")
                btnLogin.performClick()
            }
            awaitUntil { activity.screen is HomeFragment && activity.screen!!.view != null && activity.viewModel.isLogin }
            // After login the tab is selected again to reach the history list.
            home().selectTab(R.id.tabHistory)
            // A function rather than a value: the tab fragment is later replaced by the cart tab,
            // so it is looked up on each call.
            val tab = { home().childFragmentManager.findFragmentById(R.id.homeTabContainer) }
            // The !! throws if row i is not laid out, so rows are read only after the row count
            // check.
            fun row(i: Int) = ItemCategoryDetailBinding.bind((tab()!!.requireView() as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView)
            awaitUntil { (tab() as? HomeHistoryFragment)?.view.let { it is RecyclerView && it.childCount == 2 } }
            // The newest order comes first.
            assertEquals(listOf("Pitta Corner" to "Last order 05/12/2026 at 19:30", "Frituur De Hoek" to "Last order 01/12/2026 at 12:10"),
                (0..1).map { row(it).textTitle.text.toString() to row(it).textTimeOpen.text.toString() })
            val vm = (tab() as HomeHistoryFragment).viewModel
            // Pitta Corner's latest order holds a product no longer sold, so the reorder is
            // refused with a toast and the earlier cart stays.
            row(0).root.performClick()
            awaitUntil { vm.message.value != null }
            assertEquals(activity.getString(R.string.reorder_refused), ShadowToast.getTextOfLatestToast())
            assertEquals(before, stub.app.localStore.cart.get())
            // Frituur De Hoek's order is accepted: the message is cleared and home switches to the
            // cart tab.
            row(1).root.performClick()
            awaitUntil { tab() is TabCartFragment }
            assertNull(vm.message.value)
            val cart = stub.app.localStore.cart.get()!!
            assertEquals(listOf("Frituur De Hoek", PickUpOptionsType.GroupOrder, "Kantoor Noord"), listOf(cart.restaurant.name, cart.deliveryMode(), cart.groupOrder?.name))
            val fries = cart.cartItems!!.single()
            // Product 100 keeps the ordered quantity of 2.
            assertEquals(100L to 2, fries.products.id to fries.quantities)
            // Mayo is Mayonaise at 0.80 today; Andalouse is sold out.
            assertEquals(listOf("Mayonaise" to 0.8, "Andalouse" to 0.9), fries.options!!.single().optionItems!!.map { it.name to it.price })
            // False because one of its options, Andalouse, is sold out.
            assertFalse(fries.products.productOptionsAvailable)
            // The sold-out option still counts: with a 3.50 portion, (3.50 + 0.80 + 0.90) × 2 =
            // 10.4.
            assertEquals(10.4, cart.totalPriceInCart(), 0.001)
        }
    }
}
