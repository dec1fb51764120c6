/*
 * Feeds paged product suggestions into HomeTabCartVM. Loading and error only toggle isLoading, and
 * an error also posts its message. A success publishes the page's item list before clearing the
 * loading flag.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.Paging
import be.weltedex.data.model.response.product.Product
import kotlinx.coroutines.flow.FlowCollector

internal class ProductsSuggestionCollector(private val owner: ProductsSuggestionOwner) : FlowCollector<Resource<Paging<Product>>> {
    override suspend fun emit(value: Resource<Paging<Product>>) {
        when (value) {
            is Resource.Loading ->
                owner.vm._state.value = owner.vm.stateValue.copy(isLoading = true)

            is Resource.Success -> {
                // Null response data or a null page list publishes null suggestions.
                owner.vm._productSuggestions.value = value.data?.data
                owner.vm._state.value = owner.vm.stateValue.copy(isLoading = false)
            }

            is Resource.Error -> {
                owner.vm.message.postValue(value.message)
                owner.vm._state.value = owner.vm.stateValue.copy(isLoading = false)
            }
        }
    }
}

interface ProductsSuggestionOwner {
    val vm: HomeTabCartVM
}
