package be.weltedex.utils.interceptor

import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.data.source.remote.AuthResponse
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** The request with "Authorization: Bearer" [newToken], else the stored token (none when signed out). */
fun authorizedRequest(request: Request, prefs: SharedPrefersManager, newToken: String? = null): Request.Builder =
    request.newBuilder().apply { (newToken ?: prefs.getAuthorization())?.let { header("Authorization", "Bearer $it") } }

/**
 * A new token for the stored one, asked through the interceptor's own client (which does not pass
 * the interceptor again). Throws when the back end refuses.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun requestNewToken(
    interceptor: AccessInterceptor, chain: Interceptor.Chain, request: Request, response: Response
): AuthResponse = interceptor.apiService.refreshToken(interceptor.sharedPrefersManager.getAuthorization()?.let { "Bearer $it" })

/**
 * After a failed refresh: when the back end had refused the token itself (401/403), it cannot be
 * renewed, so the user must sign in again.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun signOutIfRefused(interceptor: AccessInterceptor, chain: Interceptor.Chain, request: Request, response: Response) {
    if (response.code == 401 || response.code == 403) interceptor.appEvent.loginEvent.emit(true)
}
