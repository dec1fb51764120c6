package be.weltedex.coreSDK.base

import android.content.Context
import android.content.SharedPreferences
import be.weltedex.BuildConfig
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The app's settings and session values, kept in SharedPreferences. */
class SharedPrefersManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("weltedex.settings", Context.MODE_PRIVATE)

    /** The access token of the signed-in user; null when signed out. */
    fun getAuthorization(): String? = prefs.getString(AUTHORIZATION, null)

    fun setAuthorization(token: String?) = prefs.edit().putString(AUTHORIZATION, token).apply()

    /** Whether a user is signed in (an authorization is stored), now and after every change. */
    val isLoginFlow: Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == AUTHORIZATION) trySend(getAuthorization() != null)
        }
        trySend(getAuthorization() != null)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    fun setAppColorPrimary(color: String?) = prefs.edit().putString("app.color.primary", color).apply()

    /** The back end's address: BuildConfig.API_BASE_URL unless set (read when the network is first built). */
    fun getApiBaseUrl(): String = prefs.getString("api.base_url", null) ?: BuildConfig.API_BASE_URL

    fun setApiBaseUrl(url: String) = prefs.edit().putString("api.base_url", url).apply()

    /** When the session token expires, in epoch milliseconds; 0 when unknown. */
    fun getTokenLifeTime(): Long = prefs.getLong("token.life_time", 0)

    fun setTokenLifeTime(time: Long) = prefs.edit().putLong("token.life_time", time).apply()

    fun setLastTimeRefreshToken(time: Long) = prefs.edit().putLong("token.last_refresh", time).apply()

    fun setFirebaseTokenUpdateTime(time: Long) = prefs.edit().putLong("firebase.token_update_time", time).apply()

    fun getAppLanguageCode(): String? = prefs.getString("app.language", null)

    fun setAppLanguageCode(code: String) = prefs.edit().putString("app.language", code).apply()

    private companion object {
        const val AUTHORIZATION = "authorization"
    }
}
