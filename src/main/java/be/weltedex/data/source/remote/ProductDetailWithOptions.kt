package be.weltedex.data.source.remote

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class ProductDetailWithOptions(
    private val impl: RemoteImpl,
    private val productId: Long,
    private val limit: Int?=null,
    private val page: Int?=null
) {
    /**
     * Both requests run concurrently and a failure in either cancels the other. A null product is
     * returned with no options attached.
     */
    suspend fun load() = coroutineScope {
        val lstOptions = async {
            optionsAsync(this)
        }
        val product = async {
            productDetailAsync(this)
        }
        val optionsResp = lstOptions.await()
        val prod = product.await()
        if(prod!=null){
            // Each option's index is its position in the response, starting at 0.
            optionsResp?.forEachIndexed { i, item-> item.index= i }
            prod.productOptions = optionsResp
        }
        return@coroutineScope prod

    }
}
