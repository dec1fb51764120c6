/*
 * Fetches template restaurant details for a token and returns the service's result directly.
 */
package be.weltedex.data.source.remote

internal class TemplateRestaurantDetailCall(private val remote: RemoteImpl,
                                            private val token: String) {
    suspend fun call() = remote.apiService.getTemplateRestaurantDetail(token)
}
