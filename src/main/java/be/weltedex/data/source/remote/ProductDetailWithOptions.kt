/*
 * Fetches a product and its options at the same time inside one coroutineScope and returns the
 * product with the options attached, or null. If either request fails, the scope cancels the other
 * and load throws.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.product.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class ProductDetailWithOptions(
    private val impl: RemoteImpl,
    private val productId: Long,
    private val limit: Int?=null,
    private val page: Int?=null
) {
    suspend fun load() = coroutineScope {
        val optionsDeferred = async {
            optionsAsync(this)
        }
        val productDeferred = async {
            productDetailAsync(this)
        }
        val optionsResp = optionsDeferred.await()
        val product = productDeferred.await()
        // When the product is null, the options response is thrown away and null is returned.
        if(product!=null){
            // Each option's index is set to its list position, so the third option gets 2; a null
            // options list leaves productOptions null.
            optionsResp?.forEachIndexed { i, item-> item.index= i }
            product.productOptions = optionsResp
        }
        return@coroutineScope product

    }

    /** The product's options, in the back end's order (a page of them when limit/page are given). */
    @Suppress("UNUSED_PARAMETER")
    private suspend fun optionsAsync(scope: CoroutineScope): List<OptionResponse>? =
        impl.apiService.getProductOptions(productId, limit, page).data

    @Suppress("UNUSED_PARAMETER")
    private suspend fun productDetailAsync(scope: CoroutineScope): Product? = impl.apiService.getProduct(productId)
}
