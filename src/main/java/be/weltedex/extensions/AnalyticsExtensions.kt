package be.weltedex.extensions

import android.os.Bundle
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.request.order.OrderRQ
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs a step of creating an order ("create_order"): what happened, the order's products and the error. */
fun FirebaseAnalytics.logEventCreateOrder(event: String, orderBody: OrderRQ, error: Resource<*>? = null) =
    logEvent("create_order", Bundle().apply {
        putString("event", event)
        putString("products", orderBody.products?.joinToString { "${it.productID}x${it.quantity}" })
        (error as? Resource.Error)?.let { putString("error", it.message) }
    })
