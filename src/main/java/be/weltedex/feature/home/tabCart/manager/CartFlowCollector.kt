/*
 * Pushes each cart emitted by a flow into HomeTabCartVM. A null cart resets the VM state and its
 * page index. Otherwise the collector works out the discounts, the delivery fee and a payable
 * total, then copies them into the state. The total follows one pricing path in this order:
 * coupon, then reward, then group order, then the plain cart total. In both cases the raw cart is
 * published to _cartDetail after the state update.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.cart.Cart
import be.weltedex.data.model.response.cart.getTotalFeeWithCoupon
import be.weltedex.data.model.response.cart.getTotalFeeWithGroup
import be.weltedex.data.model.response.cart.getTotalFeeWithReward
import kotlinx.coroutines.flow.FlowCollector

class CartFlowCollector(private val owner: CartFlowOwner): FlowCollector<Cart?> {
    override suspend fun emit(value: Cart?) {
        // A null cart means there is no cart, so all derived pricing is dropped and paging
        // restarts at 0.
        if (value == null) {
            owner.vm.apply {
                resetState()
                pageIndex = 0
            }
        } else {
            // The accumulators default to 0.0, so a pricing path that is not taken shows a zero
            // discount. deliveryFee stays null when the cart has no workspaceDelivery.
            var totalPriceWithCoupon = 0.0
            var totalPriceWithReward = 0.0
            var totalPriceWithGroup = 0.0
            var couponDiscount = 0.0
            var rewardDiscount = 0.0
            var groupDiscount = 0.0
            var deliveryFee: Double? = null

            val totalPriceInCart = value.totalPriceInCart()
            /*
            * In group order mode without coupon or reward, apply the group price
            * */
            if (value.isGroupOrderMode() && value.couponDetail?.discount == null && value.loyaltyDetail?.rewardData == null) value.getTotalFeeWithGroup { discount, totalFee ->
                groupDiscount = discount
                totalPriceWithGroup = totalFee
            }
            // The coupon and reward blocks can both run, but the totals below always prefer the
            // coupon figures over the reward ones.
            if (value.couponDetail?.discount != null) value.getTotalFeeWithCoupon { discount, totalFee ->
                couponDiscount = discount
                totalPriceWithCoupon = totalFee
            }

            if (value.loyaltyDetail?.rewardData != null) {
                value.getTotalFeeWithReward { discount, totalFee ->
                    totalPriceWithReward = totalFee
                    rewardDiscount = discount
                }
            }

            /*
            * Workspace delivery might be null
            * */
            value.workspaceDelivery?.apply {
                // free and price come from workspaceDelivery. Example: with Delivery mode, no
                // coupon or reward, a cart of 20, free 25 and price 3, the fee is 3; a cart of 30
                // gives 0.0. Any other mode gives 0.0.
                deliveryFee =
                    if (value.couponDetail != null) if (value.deliveryMode() == PickUpOptionsType.Delivery && totalPriceWithCoupon < free) price else 0.0
                    else if (value.loyaltyDetail?.rewardData != null) if (value.deliveryMode() == PickUpOptionsType.Delivery && totalPriceWithReward < free) price else 0.0
                    else if (value.deliveryMode() == PickUpOptionsType.Delivery && value.totalPriceInCart() < free) price
                    else 0.0
            }
            // The group-order total is the only branch that does not add the delivery fee. A null
            // deliveryFee counts as 0.0 in the other branches.
            owner.vm._state.value = owner.vm.stateValue.copy(
                totalFee = if (value.couponDetail != null) totalPriceWithCoupon + (deliveryFee
                    ?: 0.0)
                else if (value.loyaltyDetail?.rewardData != null) totalPriceWithReward + (deliveryFee
                    ?: 0.0)
                else if (value.isGroupOrderMode()) totalPriceWithGroup
                else (totalPriceInCart + (deliveryFee ?: 0.0)),
                productPrice = totalPriceInCart,
                deliverFee = deliveryFee,
                couponDiscount = couponDiscount,
                rewardDiscount = rewardDiscount,
                groupDiscount = groupDiscount,
                minDeliveryPrice = value.workspaceDelivery?.priceMin,
                freeDeliveryPrice = value.workspaceDelivery?.free,
                isLoading = false,
            )
        }
        // This runs for null and non-null carts alike, so observers of _cartDetail always see the
        // latest emission.
        owner.vm._cartDetail.value = value

    }

}

interface CartFlowOwner {
    val vm: HomeTabCartVM
}
