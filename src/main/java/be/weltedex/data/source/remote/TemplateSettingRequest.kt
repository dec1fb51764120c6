/*
 * Fetches the template restaurant's settings from the API service by token.
 */
package be.weltedex.data.source.remote

@Suppress("TooGenericExceptionCaught")
suspend fun RemoteImpl.templateSettingRequest(token: String) =
    apiService.getTemplateRestaurantSetting(token)
