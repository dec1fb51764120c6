package be.weltedex.data.model.main

/** The restaurant screen last opened, to return to it. */
data class OpenRestaurantHistory(val screenType: Int, val restaurantId: Long?)
