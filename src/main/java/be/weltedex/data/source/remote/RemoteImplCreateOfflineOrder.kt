/*
 * Places an order without online payment. It first fetches the restaurant details and stops, after
 * logging the reason to Firebase Analytics and emitting an Error, if that lookup fails or the
 * restaurant is not online. Otherwise it relays the result of the createOrder API call to the same
 * collector.
 */
package be.weltedex.data.source.remote

import be.weltedex.R
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.extensions.logEventCreateOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

internal suspend fun RemoteImpl.collectOfflineOrder(
    scope: CoroutineScope,
    orderBody: OrderRQ,
    collector: FlowCollector<Resource<Any>>
) {
    // The lookup is awaited at once, so the order is only sent after the restaurant check
    // finishes.
    val restaurantAsync = scope.async { restaurantDetailAsync() }
    when (val rs = restaurantAsync.await()) {
        is Resource.Error -> {
            firebaseAnalytics.logEventCreateOrder("createOfflineOrder - get restaurant detail failed", orderBody, rs)
            collector.emit(Resource.Error(message = rs.message))
            return
        }
        else -> {
            // Anything but a successful lookup of an online restaurant counts as closed
            val isOnline = rs is Resource.Success && rs.data?.isOnline == true
            if (!isOnline) {
                firebaseAnalytics.logEventCreateOrder("createOfflineOrder - get restaurant was closed", orderBody)
                collector.emit(
                    Resource.Error(
                        message = context.getString(R.string.cart_order_restaurant_is_closing)
                    )
                )
                return
            }
        }
    }
    // Each Resource from the flow that safeApiResult returns, errors included, is passed to the
    // collector unchanged.
    safeApiResult {
        apiService.createOrder(orderBody)
    }.collect {
        collector.emit(it)
    }
}
