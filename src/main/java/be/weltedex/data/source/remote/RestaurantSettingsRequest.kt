/*
 * Fetches a restaurant's settings from the API service by id.
 */
package be.weltedex.data.source.remote

@Suppress("TooGenericExceptionCaught")
suspend fun RemoteImpl.restaurantSettingsRequest(id: Long?) = apiService.getRestaurantSettings(id)
