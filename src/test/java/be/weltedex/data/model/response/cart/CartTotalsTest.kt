/*
 * Checks the cart's price arithmetic: option fees per quantity, and how coupon, loyalty reward and
 * group discounts are spread over lines. Lines get a delivery VAT only when one is given. The
 * totals helper turns the callback-style getTotalFeeWith* methods into a (discount, total) pair.
 */
package be.weltedex.data.model.response.cart

import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.loyalty.Reward
import be.weltedex.data.model.response.option.OptionItem
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.Vat
import org.junit.Assert.assertEquals
import org.junit.Test

class CartTotalsTest {
    /**
     * Only the delivery VAT rate is set, and only when vat is given.
     */
    private fun item(id: Long, price: Double, vat: Double? = null) =
        CartItem(Product(id = id, price = price, vat = vat?.let { Vat(delivery = it) }))

    private fun cart(vararg items: CartItem) = Cart(Restaurant(id = 1), cartItems = items.toList())

    /**
     * Builds the id-string-to-true map that couponValidate and rewardValidate use to mark lines as
     * eligible.
     */
    private fun valid(vararg ids: Long) = ids.associate { it.toString() to true }

    /**
     * The block gets a callback and returns the total. The callback's first argument is kept as
     * the discount and its second is ignored.
     */
    private fun totals(block: ((Double, Double) -> Unit) -> Double): Pair<Double, Double> {
        var discount = 0.0
        val total = block { d, _ -> discount = d }
        return discount to total
    }

    @Test
    fun feeCountsSelectedOptionsPerQuantity() {
        val option = OptionResponse(id = 1, optionItems = listOf(
            OptionItem(id = 1, price = 1.0, isSelected = true),
            OptionItem(id = 2, price = 0.5, isSelected = true),
            OptionItem(id = 3, price = 9.0),
        ))
        val line = CartItem(Product(id = 1, price = 5.0), quantities = 2, options = listOf(option))
        // Selected options 1.0 + 0.5 are added to the 5.0 price; the unselected 9.0 is not. So
        // (5.0 + 1.5) × 2 = 13.0.
        assertEquals(13.0, line.getTotalFee(), 1e-9)
        assertEquals(17.0, cart(line, item(2, 4.0)).totalPriceInCart(), 1e-9)
    }

    @Test
    fun fixedCouponIsSpentInVatThenPriceOrder() {
        val a = item(1, 8.0, vat = 6.0)
        val b = item(2, 6.0, vat = 21.0)
        val c = item(3, 6.0, vat = 6.0)
        val cart = cart(a, b, c).apply {
            couponDetail = CouponResult(id = 1, discount = 10.0, discountType = 1)
            couponValidate = valid(1, 2, 3)
        }
        // The 10.0 fixed coupon goes first to the 6% lines, the cheaper c (6.0) before a (8.0),
        // which gets the remaining 4.0. That leaves nothing for the 21% line b.
        assertEquals(listOf(6.0, 4.0, 0.0), listOf(c, a, b).map { cart.calculatorItemDiscount(it) })
        // Subtotal 20.0 minus the full 10.0 coupon gives 10.0.
        assertEquals(10.0 to 10.0, totals { cart.getTotalFeeWithCoupon(it) })
    }

    @Test
    fun percentageIsRoundedPerItem() {
        val cart = cart(item(1, 1.03), item(2, 1.03), item(3, 5.0)).apply {
            loyaltyDetail = Loyalty(id = 1, rewardData = Reward(discountType = 2, percentage = 50.0))
            rewardValidate = valid(1, 2)
        }
        val (discount, total) = totals { cart.getTotalFeeWithReward(it) }
        assertEquals(1.04, discount, 1e-9)
        // 1.03 + 1.03 + 5.0 = 7.06, minus 1.04.
        assertEquals(6.02, total, 1e-9)
    }

    @Test
    fun couponComesBeforeRewardAndGroup() {
        val line = item(1, 20.0)
        val cart = cart(line).apply {
            deliveryMode = PickUpOptionsType.GroupOrder.value
            groupOrder = Group(id = 1, discountType = 2, percentage = 10.0)
        }
        // With only the group order, 10% of 20.0 applies.
        assertEquals(2.0, cart.calculatorItemDiscount(line), 1e-9)
        cart.loyaltyDetail = Loyalty(id = 1, rewardData = Reward(discountType = 1, reward = 5.0))
        cart.rewardValidate = valid(1)
        // A fixed 5.0 reward replaces the group discount on the line instead of adding to it.
        assertEquals(5.0, cart.calculatorItemDiscount(line), 1e-9)
        cart.couponDetail = CouponResult(id = 1, discount = 1.5, discountType = 1)
        cart.couponValidate = valid(1)
        // The coupon takes precedence over both, so only its 1.5 applies.
        assertEquals(1.5, cart.calculatorItemDiscount(line), 1e-9)
    }

    @Test
    fun productLimitedGroupDiscountsOnlyItsProducts() {
        val mine = item(1, 10.0)
        val other = item(2, 10.0)
        val cart = cart(other, mine).apply {
            deliveryMode = PickUpOptionsType.GroupOrder.value
            groupOrder = Group(id = 1, isProductLimit = 1, discountType = 1, discount = 15.0)
            groupValidate = listOf(Product(id = 1))
        }
        // The fixed 15.0 group discount is capped at the 10.0 of the only listed product, so the
        // total is 20.0 − 10.0.
        assertEquals(10.0 to 10.0, totals { cart.getTotalFeeWithGroup(it) })
        assertEquals(0.0, cart.calculatorItemDiscount(other), 1e-9)
    }
}
