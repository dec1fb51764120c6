/*
 * Holds one product line of an order-creation request, serialized under snake_case JSON keys, with
 * every field nullable and defaulting to null.
 */
package be.weltedex.data.model.request.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The coupon, redemption and discount fields are var, so they can be set after the line is built,
 * while the product, quantity and options stay fixed.
 */
@Serializable
data class OrderCreateProduct(
    @SerialName("product_id")
    val productID: Long? = null,

    @SerialName("quantity")
    val quantity: Int? = null,

    @SerialName("coupon_id")
    var couponID: Long? = null,

    @SerialName("coupon_code")
    var couponCode: String? = null,

    @SerialName("redeem_history_id")
    var redeemHistoryId: Long? = null,

    @SerialName("options")
    val options: List<OrderCreateOption>? = null,

    @SerialName("available_discount")
    var availableDiscount: Boolean? = null,

    @SerialName("discount")
    var discount: Double? = null
)
