/*
 * Tests of the access interceptor through the API service against the stub server: an expired
 * token is refreshed once and the call retried, a retry that loses its connection fails as an
 * IOException without ending the session, and a fourth failed refresh raises the login event while
 * three do not.
 */
package be.weltedex.utils.interceptor

import be.weltedex.StubServerRule
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccessInterceptorTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun unauthorizedRefreshesOnceAndRetries() = runBlocking {
        stub.login()
        val old = stub.app.sharedPrefersManager.getAuthorization()
        stub.server.expireTokens()
        // Drains the login request so only the requests of the next call are compared.
        stub.server.takeRequests()
        assertEquals(2, stub.app.apiService.getOrders().data!!.size)
        val new = stub.app.sharedPrefersManager.getAuthorization()
        assertNotEquals(old, new)
        // The server removes the old session when it refreshes, so the retry must carry the new
        // token.
        assertEquals(
            listOf("GET /api/v1/orders Bearer $old", "POST /api/v1/auth/token/refresh Bearer $old", "GET /api/v1/orders Bearer $new"),
            stub.server.takeRequests().map { "${it.method} ${it.path} ${it.getHeader("Authorization")}" })
    }

    @Test
    fun retryLostAfterARefreshFailsAsANetworkErrorAndKeepsTheSession() = runBlocking {
        stub.login()
        stub.server.expireTokens()
        stub.server.dropAfterRefresh = true
        val error = runCatching { stub.app.apiService.getOrders() }.exceptionOrNull()
        assertTrue("$error", error is IOException)
        assertNotNull(stub.app.sharedPrefersManager.getAuthorization())
        assertTrue(stub.app.appEvent.loginEvent.replayCache.isEmpty())
    }

    @Test
    fun failingRefreshEndsInLoginEvent() = runBlocking {
        stub.login()
        stub.server.failRefresh = true
        stub.server.takeRequests()
        repeat(3) { runCatching { stub.app.apiService.refreshToken(null) } }
        assertTrue(stub.app.appEvent.loginEvent.replayCache.isEmpty())
        // This fourth failure emits the login event and is not retried: three failures of two
        // requests each plus this one gives 7.
        runCatching { stub.app.apiService.refreshToken(null) }
        // Each of the first three failures was retried once through the interceptor's own client.
        assertEquals(4 + 3, stub.server.takeRequests().count { it.path == "/api/v1/auth/token/refresh" })
        assertEquals(listOf(true), stub.app.appEvent.loginEvent.replayCache)
    }
}
