/*
 * Issues one restaurant-detail request, passing the id through unchanged, null included.
 */
package be.weltedex.data.source.remote

internal class RestaurantDetailCall(
    private val remote: RemoteImpl,
    private val id: Long?
) {
    suspend fun call() = remote.apiService.getRestaurantDetail(id)
}
