package be.weltedex.data.model.response.history

import android.os.Parcelable
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.product.Group
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An order made, as the server returns it; an online payment's status: "paid", "failed", "cancelled". */
@Serializable
@Parcelize
data class History(val id: Long? = null, @SerialName("payment_status") val paymentStatus: String? = null) : Parcelable

/** A past order at restaurant `workspaceId`; `type` is its PickUpOptionsType value. */
@Serializable
data class Order(
    val type: Int? = null,
    val items: List<OrderProduct>? = null,
    @SerialName("workspace_id") val workspaceId: Long? = null,
    @SerialName("created_at") val createdAt: String? = null,
)

@Serializable
data class OrderProduct(
    @SerialName("product_id") val productID: Long? = null,
    val quantity: Int? = null,
    val options: List<OrderOption>? = null,
)

/** An option as ordered, with the option and its chosen items. */
@Serializable
data class OrderOption(
    @SerialName("option_id") val optionId: Long? = null,
    val option: OptionResponse? = null,
)

/** A past order rebuilt against the restaurant's current products; a group order's [group] limits them when [groupOrderProductLimit] is set. */
data class ReOrderWrap(
    val restaurant: Restaurant,
    val productWithQuantity: List<CartItem>,
    val groupOrderProductLimit: Boolean?,
    val group: Group? = null,
)

fun Order.getOrderType(): PickUpOptionsType = PickUpOptionsType.fromInt(type ?: PickUpOptionsType.Delivery.value)
