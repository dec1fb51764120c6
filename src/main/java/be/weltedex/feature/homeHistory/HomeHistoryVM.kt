package be.weltedex.feature.homeHistory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.weltedex.R
import be.weltedex.cart.CartManager
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.response.history.Order
import be.weltedex.data.model.response.history.getOrderType
import be.weltedex.data.source.repository.Repository
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch

/** The order history: an old order ordered again. */
class HomeHistoryVM(private val context: Context, private val repository: Repository, private val cartManager: CartManager) : ViewModel() {
    /** Why a reorder did not fill the cart. */
    val message = SingleLiveEvent<String?>()

    /** The old order, at today's products and prices, replaces the cart (in the order's mode); a refusal leaves the cart as it was. */
    fun reOrder(order: Order) {
        viewModelScope.launch {
            when (val answer = repository.reOrder(order).last()) {
                is Resource.Success -> answer.data?.let { wrap ->
                    cartManager.createEmptyCart(wrap.restaurant)
                    cartManager.deliveryMode = order.getOrderType()
                    wrap.productWithQuantity.forEach(cartManager::addCartItem)
                    cartManager.save()
                } ?: run { message.value = context.getString(R.string.reorder_refused) }
                is Resource.Error -> message.value = answer.message ?: context.getString(R.string.server_error)
                Resource.Loading -> {}
            }
        }
    }
}
