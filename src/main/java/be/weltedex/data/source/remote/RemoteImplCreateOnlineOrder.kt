/*
 * Places an order that is paid online. It runs three steps in sequence: check that the restaurant
 * is online, create the order, then request a payment link for the total. It ends with a single
 * Success that combines the order and the payment. An Error at any step is logged, emitted and
 * ends the chain, so later steps never run.
 */
package be.weltedex.data.source.remote

import be.weltedex.R
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.data.model.response.payment.OnlinePaymentCombine
import be.weltedex.extensions.logEventCreateOrder
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun RemoteImpl.collectOnlineOrder(
    scope: CoroutineScope,
    orderBody: OrderRQ,
    totalPrice: Any,
    collector: FlowCollector<Resource<Any>>
) {
    val restaurantAsync = scope.async { restaurantDetailAsync() }
    when (val rs = restaurantAsync.await()) {
        is Resource.Error -> {
            firebaseAnalytics.logEventCreateOrder("createOnlineOrder - get restaurant detail failed", orderBody, rs)
            collector.emit(Resource.Error(message = rs.message))
            return
        }
        else -> {
            // Anything but a successful lookup of an online restaurant counts as closed
            val isOnline = rs is Resource.Success && rs.data?.isOnline == true
            if (!isOnline) {
                firebaseAnalytics.logEventCreateOrder("createOnlineOrder - get restaurant was closed", orderBody)
                collector.emit(
                    Resource.Error(
                        message = context.getString(R.string.cart_order_restaurant_is_closing)
                    )
                )
                return
            }
        }
    }
    val orderAsync = scope.async { this@collectOnlineOrder.orderAsync(orderBody) }
    val order = when (val ord = orderAsync.await()) {
        is Resource.Error -> {
            firebaseAnalytics.logEventCreateOrder("createOnlineOrder - create order failed", orderBody, ord)
            // Only this error keeps the server's code as well as its message.
            collector.emit(Resource.Error(message = ord.message, code = ord.code))
            return
        }
        is Resource.Success -> ord.data
        else -> null
    }
    if (order != null) {
        // totalPrice is parsed from its string form, so a non-numeric value makes BigDecimal
        // throw. CEILING rounds up to cents: 12.341 becomes 12.35, and 12.3 becomes 12.30.
        val amount = BigDecimal(totalPrice.toString()).setScale(2, RoundingMode.CEILING)
        val paymentAsync = scope.async { paymentLinkAsync(order, amount.toString()) }
        val payment = when (val pa = paymentAsync.await()) {
            is Resource.Error -> {
                firebaseAnalytics.logEventCreateOrder("createOnlineOrder - get payment link failed", orderBody, pa)
                collector.emit(Resource.Error(message = pa.message))
                return
            }
            is Resource.Success -> pa.data
            else -> null
        }
        // With null payment data the collector gets no final value, even though the order was
        // already created.
        if (payment != null) {
            collector.emit(Resource.Success(OnlinePaymentCombine(order, payment)))
        }
    }
}
