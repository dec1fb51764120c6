package be.weltedex.cart

import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.Cart
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.history.History
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.source.repository.LocalStore

/**
 * The cart being filled: the stored cart, changed in memory until save(). A line is known by its
 * product id and createdAt. When the stored cart is removed elsewhere (Repository.destroyCart),
 * this one goes too.
 */
class CartManager(private val local: LocalStore) {
    private var cart: Cart? = local.cart.get()
    @Suppress("unused") private val removal = local.cart.onChange { if (it == null) cart = null }

    fun getCart(): Cart? = cart

    fun getRestaurant(): Restaurant? = cart?.restaurant

    fun checkCurrentRestaurantInCart(restaurantId: Long) = cart?.restaurant?.id == restaurantId

    fun totalProductsInCart(): Int = cart?.totalProduct() ?: 0

    /** A new, empty cart for the restaurant in place of the current one. */
    fun createEmptyCart(restaurant: Restaurant) {
        cart = Cart(restaurant)
    }

    fun addCartItem(item: CartItem) = edit { it + item }

    /** Puts [item] in place of its line. */
    fun updateCartItem(item: CartItem) = edit { items -> items.map { if (it.isLine(item)) item else it } }

    fun removeCartItem(item: CartItem) = edit { items -> items.filterNot { it.isLine(item) } }

    private fun CartItem.isLine(other: CartItem) = products.id == other.products.id && createdAt == other.createdAt

    private fun edit(change: (List<CartItem>) -> List<CartItem>) {
        cart?.let { it.cartItems = change(it.cartItems.orEmpty()) }
    }

    var deliveryMode: PickUpOptionsType?
        get() = cart?.deliveryMode()
        set(value) { if (value != null) cart?.deliveryMode = value.value }

    var addressType: Int?
        get() = cart?.deliveryAddressType
        set(value) { cart?.deliveryAddressType = value }

    var deliveryAddress: PlaceAutocomplete?
        get() = cart?.deliveryAddress
        set(value) { cart?.deliveryAddress = value }

    /** The group ordered for; its products are those its discount may go to (Cart.groupValidate). */
    var grouping: Group?
        get() = cart?.groupOrder
        set(value) { cart?.apply { groupOrder = value; groupValidate = value?.products } }

    fun setCouponCode(code: String) {
        cart?.couponCode = code
    }

    var loyaltyDetail: Loyalty?
        get() = cart?.loyaltyDetail
        set(value) { cart?.loyaltyDetail = value }

    var rewardValidate: Map<String, Boolean>?
        get() = cart?.rewardValidate
        set(value) { cart?.rewardValidate = value }

    var orderDetail: History?
        get() = cart?.orderDetail
        set(value) { cart?.orderDetail = value }

    /** Stores the cart as it is now. */
    fun save() = local.cart.set(cart)

    /** Removes the stored cart. */
    fun destroyCart() = local.cart.set(null)

    /** Drops unsaved changes: back to the stored cart. */
    fun resetCartManager() {
        cart = local.cart.get()
    }
}
