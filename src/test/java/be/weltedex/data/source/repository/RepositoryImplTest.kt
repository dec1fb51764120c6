package be.weltedex.data.source.repository

import be.weltedex.StubServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryImplTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun loginChecksThePassword() = runBlocking {
        val prefs = stub.app.sharedPrefersManager
        val refused = runCatching { stub.app.repository.login("an@example.be", "wrong") }.exceptionOrNull()
        assertEquals("Wrong email or password", refused?.message)
        assertNull(prefs.getAuthorization())
        val user = stub.login()
        assertEquals("Grote Markt 1, 1000 Brussel", user?.address)
        assertNotNull(prefs.getAuthorization())
        // The session lasts an hour from now.
        assertEquals(3_600_000.0, (prefs.getTokenLifeTime() - System.currentTimeMillis()).toDouble(), 5_000.0)
    }
}
