package be.weltedex.feature.product.detail

import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.product.Product

/** The product detail: the product with its options, whether the user likes it and is logged in. */
data class ProductDetailDialogState(
    val isLoading: Boolean = false,
    val productDetail: Product? = null,
    val likeProduct: Boolean? = null,
    val isLogin: Boolean = false,
    val isShowClearCartView: Boolean = false,
)

/** The screen showing the menu the detail was opened from. */
interface IProductDetail {
    /** Shows only the products that can be delivered. */
    fun filterProductByDelivery()
}

/** Whether [restaurant] takes orders now. */
data class RestaurantOpen(val restaurant: Restaurant?, val isOpen: Boolean?)

/** One kind of result reported to the callbacks set with [onSuccess] and [onFailure]. */
class ResultCallbacks<R> {
    private var success: ((R) -> Unit)? = null
    private var failure: ((String) -> Unit)? = null

    fun onSuccess(block: (R) -> Unit) { success = block }

    fun onFailure(block: (message: String) -> Unit) { failure = block }

    internal fun success(result: R) = success?.invoke(result)

    internal fun failure(message: String) = failure?.invoke(message)
}
