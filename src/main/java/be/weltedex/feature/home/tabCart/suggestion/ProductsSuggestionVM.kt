package be.weltedex.feature.home.tabCart.suggestion

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.source.repository.Repository
import kotlinx.coroutines.flow.map

/** The suggestions sheet's products. */
class ProductsSuggestionVM(private val repository: Repository) : ViewModel() {
    /** [products] without those already in the cart, as the cart changes. */
    fun suggestions(products: List<Product>): LiveData<List<Product>> = repository.getCart().map { cart ->
        products.filter { p -> cart?.cartItems.orEmpty().none { it.products.id == p.id } }
    }.asLiveData()
}
