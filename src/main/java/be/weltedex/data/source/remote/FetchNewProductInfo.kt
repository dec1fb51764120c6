/*
 * Rebuilds a cart item from a past order line by fetching the product's current data. Ordered
 * options without an optionId are dropped. The remaining option items get their price and name
 * refreshed from the fetched product, which is then flagged options-available only if every
 * ordered item is available there. Returns null when the product id is missing or the fetch
 * returns nothing.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.history.OrderProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchNewProductInfo(
    remoteImpl: RemoteImpl,
    orderProduct: OrderProduct
): CartItem? {
    val productId = orderProduct.productID ?: return null
    val newProduct = async { remoteImpl.newProductInfoAsync(productId) }.await() ?: return null
    // mapNotNull also drops entries whose option is null, so newOptions may be shorter than the
    // ordered options.
    val newOptions = orderProduct.options?.filter { it.optionId != null }?.mapNotNull { it.option }
    val newOptionItems = newOptions?.flatMap { it.optionItems.orEmpty() }.orEmpty()
    if (newOptions != null) {
        // If the fetched product has no productOptions, neither the refresh nor the availability
        // flag runs, and productOptionsAvailable keeps whatever the fetch set.
        newProduct.productOptions?.let { optionResponses ->
            // Refresh price and name of the ordered option items from the current product
            for (newOption in newOptions) {
                newOption.optionItems?.forEach { newOptionItem ->
                    val newOptionResponse =
                        optionResponses.firstOrNull { newOption.id == it.id }
                    val newOptionItemResponse =
                        newOptionResponse?.optionItems?.firstOrNull { newOptionItem.id == it.id }
                    // Items no longer found in the current product keep their ordered price and
                    // name.
                    if (newOptionItemResponse != null) {
                        newOptionItem.price = newOptionItemResponse.price
                        newOptionItem.name = newOptionItemResponse.name
                    }
                }
            }
            val optionItemSize = newOptionItems.size
            val availableOptionItemSize = newOptionItems.filter { newOptionItem ->
                newProduct.productOptions.orEmpty()
                    .flatMap { it.optionItems.orEmpty() }.any { it.available == true && it.id == newOptionItem.id }
            }.size

            // Example: 3 ordered items with 2 found available gives 3 != 2, so false. With no
            // ordered items both sizes are 0, so true.
            newProduct.productOptionsAvailable = optionItemSize == availableOptionItemSize
        }
    }

    // A null quantity defaults to 1, and a null newOptions is passed through unchanged.
    val newQuantity = orderProduct.quantity ?: 1
    return CartItem(newProduct, newQuantity, newOptions)
}
