package be.weltedex.feature.homeHistory

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.weltedex.R
import be.weltedex.cart.CartManager
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.response.LatestOrder
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.history.Order
import be.weltedex.data.model.response.history.getOrderType
import be.weltedex.data.source.repository.Repository
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch

/** The order history: the restaurants ordered from, and an old order ordered again. */
class HomeHistoryVM(private val context: Context, private val repository: Repository, private val cartManager: CartManager) : ViewModel() {
    /** Why a reorder did not fill the cart; null once one did. */
    val message = SingleLiveEvent<String?>()

    /** Each restaurant ordered from (with the time of its latest order) and that order, newest first. */
    val history = MutableLiveData<List<Pair<Restaurant, Order>>>()

    /** Loads [history] from the user's orders. */
    fun loadHistory() {
        viewModelScope.launch {
            history.value = repository.getOrders().last().data?.data.orEmpty().distinctBy { it.workspaceId }.mapNotNull { order ->
                val restaurant = repository.getRestaurantDetail(order.workspaceId ?: return@mapNotNull null).last().data
                restaurant?.let { it.copy(latestOrder = LatestOrder(order.createdAt)) to order }
            }
        }
    }

    /**
     * The old order, at today's products and prices, replaces the cart (in the order's mode, at its
     * restaurant; a group order in its group, with only the products a limiting group allows); a
     * refusal, or an order with no product left, leaves the cart as it was.
     */
    fun reOrder(order: Order) {
        viewModelScope.launch {
            when (val answer = repository.reOrder(order).last()) {
                is Resource.Success -> {
                    val wrap = answer.data
                    val items = wrap?.productWithQuantity.orEmpty().filter { item ->
                        wrap?.groupOrderProductLimit == null || wrap.group?.products.orEmpty().any { it.id == item.products.id }
                    }
                    if (wrap == null || items.isEmpty()) {
                        message.value = context.getString(R.string.reorder_refused)
                    } else {
                        cartManager.createEmptyCart(wrap.restaurant)
                        cartManager.deliveryMode = order.getOrderType()
                        cartManager.grouping = wrap.group
                        items.forEach(cartManager::addCartItem)
                        cartManager.save()
                        message.value = null
                    }
                }
                is Resource.Error -> message.value = answer.message ?: context.getString(R.string.server_error)
                Resource.Loading -> {}
            }
        }
    }
}
