package be.weltedex.data.state

import be.weltedex.data.model.response.Restaurant

/** Whether a product may go into the cart: not when the cart holds another restaurant's products. */
data class RestaurantValidate(
    val isValid: Boolean = false,
    val cartRestaurant: Restaurant? = null,
    val currentRestaurant: Restaurant? = null,
)
