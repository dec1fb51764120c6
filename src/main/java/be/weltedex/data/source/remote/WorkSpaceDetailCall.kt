/*
 * Runs a RestaurantDetailCall for the same id inside remote.safeApiCoroutineResult and returns
 * whatever that wrapper returns.
 */
package be.weltedex.data.source.remote

internal class WorkSpaceDetailCall(private val remote: RemoteImpl, private val id: Long?) {
    suspend fun call() = remote.safeApiCoroutineResult { RestaurantDetailCall(remote, id).call() }
}
