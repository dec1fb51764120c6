package be.weltedex.data.model.response.payment

import be.weltedex.data.model.response.history.History
import kotlinx.serialization.Serializable

/** A created order and the link to pay it online. */
data class OnlinePaymentCombine(val order: History, val payment: String)

@Serializable
data class PaymentMethod(val id: Long? = null)

@Serializable
data class PaymentMethodItem(val id: Long? = null)
