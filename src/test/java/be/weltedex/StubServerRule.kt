package be.weltedex

import androidx.test.core.app.ApplicationProvider
import be.weltedex.stub.StubServer
import org.junit.rules.ExternalResource

/**
 * Starts the stub back end (stubs/server, fresh data) and points the app's base-URL setting at it,
 * before the app makes its first call. Use as `@get:Rule val stub = StubServerRule()` in a
 * Robolectric test; `stub.app` is the application with its object graph.
 */
class StubServerRule : ExternalResource() {
    val server = StubServer()
    val app: App get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // Material keeps one SnackbarManager per JVM; a snackbar a finished test left current (its timeout
        // dropped with that test's looper) would hold back every snackbar of this one.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        server.start()
        app.sharedPrefersManager.setApiBaseUrl(server.baseUrl)
    }

    override fun after() = server.stop()

    /** Signs in as user 1 of stub-data.json (An). */
    suspend fun login() = app.repository.login("an@example.be", "frietje1")
}
