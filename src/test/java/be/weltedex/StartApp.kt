package be.weltedex

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start example, not a test: does the host's part under Robolectric (starts the stub back end,
 * stubs/server, and points the app at it; launches MainActivity, lets the main looper run until the
 * splash screen has moved on) and prints the screen shown and its visible texts. The default test run leaves it out;
 * `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val stub = StubServerRule()

    @Test
    fun start() {
        launchMain { activity ->
            val screen = activity.screen
            println("Screen: ${screen?.javaClass?.simpleName}")
            screen?.view?.let { printTexts(it) }
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
