/*
 * Returns the workspace detail for a token by calling getWorkSpaceDetail inside
 * safeApiCoroutineResult.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.Restaurant

@Suppress("TooGenericExceptionCaught")
suspend fun RemoteImpl.workSpaceDetailAsync(token: String): Restaurant {
    return safeApiCoroutineResult { getWorkSpaceDetail(token) }
}
