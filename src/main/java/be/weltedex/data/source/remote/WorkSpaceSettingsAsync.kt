/*
 * Returns the settings for an id, which may be null, by calling restaurantSettingsRequest inside
 * safeApiCoroutineResult.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.workspace.WorkSpaceTemplateSetting

@Suppress("TooGenericExceptionCaught")
suspend fun RemoteImpl.workSpaceSettingsAsync(id: Long?): WorkSpaceTemplateSetting {
    return safeApiCoroutineResult { restaurantSettingsRequest(id) }
}
