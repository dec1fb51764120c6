/*
 * Returns the template settings for a token by calling templateSettingRequest inside
 * safeApiCoroutineResult.
 */
package be.weltedex.data.source.remote

import be.weltedex.data.model.response.workspace.WorkSpaceTemplateSetting

@Suppress("TooGenericExceptionCaught")
suspend fun RemoteImpl.workSpaceSettingsTemplateAsync(token: String): WorkSpaceTemplateSetting {
    return safeApiCoroutineResult { templateSettingRequest(token) }
}
