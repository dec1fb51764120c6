package be.weltedex.utils

import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.extensions.toMillisecond
import be.weltedex.data.source.remote.ApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the session alive: refreshes the token a minute before its lifetime (stored with
 * updateLifeTime) ends. A failed refresh is tried again a few seconds later, up to [MAX_RELOAD]
 * attempts in a row.
 */
class RefreshTokenManager(private val prefs: SharedPrefersManager, private val apiService: () -> ApiService) {
    /** Refresh attempts since the last new token. */
    var reloadTime = 0
    /** A refresh of this manager is under way. */
    var refreshing = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    /** Watches the stored lifetime while signed in (does nothing if already watching). */
    @Synchronized
    fun start() {
        if (job?.isActive == true) return
        job = scope.launch {
            while (prefs.getAuthorization() != null && prefs.getTokenLifeTime() > 0 && reloadTime < MAX_RELOAD) {
                val wait = prefs.getTokenLifeTime() - MARGIN_MS - System.currentTimeMillis()
                if (wait > 0) delay(wait) else refresh()
            }
        }
    }

    private suspend fun refresh() {
        refreshing = true
        reloadTime++
        // The call passes AccessInterceptor, which adds the current token.
        val data = try {
            apiService().refreshToken(null).data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        refreshing = false
        val token = data?.token ?: return delay(RETRY_MS)
        prefs.setAuthorization(token)
        reloadTime = 0
        updateLifeTime(data.tokenLifeTime?.toMillisecond())
    }

    /** Stores when the current token expires (epoch ms; null = unknown) and watches it. */
    fun updateLifeTime(ms: Long?) {
        prefs.setTokenLifeTime(ms ?: 0)
        prefs.setLastTimeRefreshToken(System.currentTimeMillis())
        start()
    }

    /** Stops watching and forgets the attempts. */
    @Synchronized
    fun clear() {
        job?.cancel()
        job = null
        refreshing = false
        reloadTime = 0
    }

    private companion object {
        const val MARGIN_MS = 60_000L
        const val RETRY_MS = 5_000L
        const val MAX_RELOAD = 4
    }
}
