package be.weltedex.data.model.response.payment

import be.weltedex.data.model.response.history.History
import kotlinx.serialization.Serializable

/** A created order and the link to pay it online. */
data class OnlinePaymentCombine(val order: History, val payment: String)

/** A way to pay at a restaurant; `type` is "cash", "invoice" or "online". */
@Serializable
data class PaymentMethod(val id: Long? = null, val type: String? = null)

/** The payment method chosen for an order. */
@Serializable
data class PaymentMethodItem(val id: Long? = null, val type: String? = null)
