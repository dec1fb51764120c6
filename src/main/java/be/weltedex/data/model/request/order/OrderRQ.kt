package be.weltedex.data.model.request.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of an order request: its product lines, how it is received (`type`, a PickUpOptionsType
 * value) and when ("yyyy-MM-dd HH:mm"), the payment method's id, a note and the delivery address.
 */
@Serializable
data class OrderRQ(
    val products: List<OrderCreateProduct>? = null,
    val type: Int? = null,
    @SerialName("date_time") val dateTime: String? = null,
    @SerialName("payment_method") val paymentMethod: Long? = null,
    val note: String? = null,
    val address: String? = null,
)

/** One chosen option of an order line. */
@Serializable
data class OrderCreateOption(
    @SerialName("option_id") val optionId: Long? = null,
    @SerialName("option_item_id") val optionItemId: Long? = null,
)
