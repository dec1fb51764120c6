package be.weltedex.data.model.request.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The body of an order request: its product lines. */
@Serializable
data class OrderRQ(val products: List<OrderCreateProduct>? = null)

/** One chosen option of an order line. */
@Serializable
data class OrderCreateOption(
    @SerialName("option_id") val optionId: Long? = null,
    @SerialName("option_item_id") val optionItemId: Long? = null,
)
