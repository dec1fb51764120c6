/*
 * Holds an order being built for one restaurant and derives totals, validity checks and a sorted
 * item list from its cart items and its integer delivery mode. The validity checks treat a null
 * item list as invalid, while the count and total treat it as empty. The delivery mode is stored
 * as an Int and mapped to PickUpOptionsType on each query.
 */
package be.weltedex.data.model.response.cart

import android.os.Parcelable
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.history.History
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.getVatByOrderType
import be.weltedex.data.model.response.workspace.WorkspaceDelivery
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Cart(
    var restaurant: Restaurant,
    var cartItems: List<CartItem>? = null,
    var deliveryAddressType: Int? = null,
    var workspaceDelivery: WorkspaceDelivery? = null,
    var deliveryAddress: PlaceAutocomplete? = null,
    var deliveryMode: Int = PickUpOptionsType.Delivery.value,
    var groupOrder: Group? = null,
    var couponCode: String? = null,
    var couponDetail: CouponResult? = null,
    var loyaltyDetail: Loyalty? = null,
    var note: String? = null,
    var couponValidate: Map<String, Boolean>? = null,
    var rewardValidate: Map<String, Boolean>? = null,
    var groupValidate: List<Product>? = null,
    var orderDetail: History? = null
) : Parcelable {

    fun totalProduct(): Int {
        // A null list yields 0; otherwise this is the number of cart items.
        return if (cartItems == null) 0 else cartItems!!.size
    }

    fun totalPriceInCart(): Double {
        var totalPriceInCart = 0.0
        for (cartItem in cartItems ?: listOf()) {
            totalPriceInCart += cartItem.getTotalFee()
        }
        // A negative sum, such as -2.5, is clamped to 0.0, so callers never see a negative total.
        return if (totalPriceInCart >= 0) totalPriceInCart else 0.0
    }

    /**
     * A null list returns null, but an empty non-null list makes first() throw
     * NoSuchElementException.
     */
    fun getFirstCartItem() = cartItems?.first()

    fun getCartItemWithMinVat() = cartItems?.firstOrNull { it.minVat }

    /**
     * A null list gives false, but an empty list gives true because all() holds vacuously.
     */
    fun allProductValidDelivery() = cartItems?.all { it.products.validDelivery } ?: false

    fun allProductValidAvailable() =
        cartItems?.all { it.products.productAvailable && it.products.productOptionsAvailable } ?: false

    fun allProductGroupValid() = cartItems?.all { it.products.productGroupAvailable } ?: false

    /**
     * Sort cart items by vat first then by price
     */
    fun getCartItemSortByVatAndPrice(): List<CartItem>? {
        // The property is copied to a local so the smart cast after the null check holds for the
        // mutable var.
        val cartItems = cartItems
        if (cartItems.isNullOrEmpty()) {
            return null
        }
        // compareBy puts items with a null VAT first and breaks VAT ties by ascending total fee;
        // for example, VAT 6 with fee 10, VAT 6 with fee 4 and VAT 21 with fee 1 sort as fee 4,
        // fee 10, fee 1.
        return cartItems.sortedWith(compareBy({
            it.products.vat?.getVatByOrderType(deliveryMode)
        }, { it.getTotalFee() }))
    }

    fun deliveryMode(): PickUpOptionsType {
        // The mapping runs on every call, so the three mode checks below follow any later change
        // to the deliveryMode field.
        return PickUpOptionsType.fromInt(deliveryMode)
    }

    fun isTakeAwayMode(): Boolean = deliveryMode() == PickUpOptionsType.TakeAway

    fun isDeliveryMode(): Boolean = deliveryMode() == PickUpOptionsType.Delivery

    fun isGroupOrderMode(): Boolean = deliveryMode() == PickUpOptionsType.GroupOrder
}
