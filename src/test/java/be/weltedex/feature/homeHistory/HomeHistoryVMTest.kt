package be.weltedex.feature.homeHistory

import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.Restaurant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An's stored orders (stub-data.json), newest first: 2 delivery (3 Kroket), 1 take-away (2 Grote friet with Mayo at 0.50 then and Andalouse, 1 Frikandel). */
@RunWith(RobolectricTestRunner::class)
class HomeHistoryVMTest {
    @get:Rule val stub = StubServerRule()
    private val app get() = stub.app
    private val vm by lazy { app.viewModelFactory.create(HomeHistoryVM::class.java) }
    private fun orders() = runBlocking { stub.login(); app.apiService.getOrders().data!! }

    @Test
    fun takeAwayReorderFillsTheCartAtTodaysPrices() {
        vm.reOrder(orders()[1])
        awaitUntil { app.localStore.cart.get() != null }
        val cart = app.cartManager.getCart()!!
        assertEquals(1L to PickUpOptionsType.TakeAway, cart.restaurant.id to cart.deliveryMode())
        assertEquals(listOf(100L to 2, 110L to 1), cart.cartItems!!.map { it.products.id to it.quantities })
        // Friet 3.50 and Mayo 0.80 + Andalouse 0.90 today, twice; Frikandel 2.60.
        assertEquals(13.0, cart.totalPriceInCart(), 0.001)
    }

    @Test
    fun refusedReorderLeavesTheCartAndSaysSo() {
        app.cartManager.createEmptyCart(Restaurant(id = 1, name = "Frituur De Hoek"))
        app.cartManager.save()
        val before = app.localStore.cart.get()
        vm.reOrder(orders()[0]) // delivery, which restaurant 1 has switched off
        awaitUntil { vm.message.value != null }
        assertEquals(app.getString(R.string.reorder_refused), vm.message.value)
        assertEquals(before, app.localStore.cart.get())
        assertEquals(before, app.cartManager.getCart())
    }
}
