/*
 * Holds one snapshot of the cart tab's data: loading flag, coupon code and its check results,
 * loyalty reward, group order, prices and fees, three timeslot lists, the chosen day and time,
 * holiday settings and payment methods. Every value has a default, so an empty constructor call
 * gives a starting state.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.data.model.response.cart.CartTimeslot
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.payment.PaymentMethod
import be.weltedex.data.model.response.payment.PaymentMethodItem
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.workspace.WorkSpaceDateSettings
import java.time.LocalDate

/**
 * As a data class, its copy() builds a changed state and its equals() compares every property.
 * timeSlotPage is the only var, so it can change on an instance without copy(). The Boolean?
 * fields start as null rather than false.
 */
data class HomeTabCartState(
    val isLoading: Boolean = false,
    val couponCode: String? = null,
    val couponCodeValid: Boolean? = null,
    val couponCodeDetail: CouponResult? = null,
    val couponCodeProductValid: Boolean? = null,
    val couponDiscount : Double? = 0.0,
    val totalFee: Double? = 0.0,
    val productPrice: Double? = 0.0,
    val reward: Loyalty? = null,
    val rewardDiscount: Double? = 0.0,
    val isApplyReward: Boolean = false,
    val groupDiscount: Double? = 0.0,
    val groupOrderDetail: Group? = null,
    val deliverFee: Double? = 0.0,
    val minDeliveryPrice: Double? = 0.0,
    val freeDeliveryPrice: Double? = 0.0,
    val timeSlotsOrigin: List<CartTimeslot>? = null,
    val timeSlots: List<CartTimeslot>? = null,
    val timeSlotsDisplay: List<CartTimeslot>? = null,
    var timeSlotPage : Int = 0,
    val timeSelected: CartTimeslot? = null,
    val daySelected: LocalDate? = null,
    val holidaySettings: WorkSpaceDateSettings? = null,
    val paymentMethod: PaymentMethodItem? = null,
    val lstPaymentMethod : List<PaymentMethod>? = null
){
}
