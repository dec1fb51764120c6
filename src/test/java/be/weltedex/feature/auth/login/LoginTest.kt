/*
 * Drives the login screen through MainActivity against the stub. A wrong password must show the
 * server's message in the screen's own error text, and the right one must lead home. The app type
 * stored through SPUtils decides which screen the launch starts on, so it is written before the
 * launch and removed after each test.
 */
package be.weltedex.feature.auth.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import be.weltedex.R
import be.weltedex.StubServerRule
import be.weltedex.awaitUntil
import be.weltedex.feature.home.HomeFragment
import be.weltedex.launchMain
import be.weltedex.screen
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val stub = StubServerRule()

    @After
    fun forgetAppType() = SPUtils.getInstance().remove("template.type") // SPUtils keeps its instance across tests

    @Test
    fun wrongPasswordShowsTheServersMessageRightOneGoesHome() {
        SPUtils.getInstance().put("template.type", "general") // the general app starts at login
        launchMain { activity ->
            val view = activity.screen!!.requireView()
            assertTrue(activity.screen is LoginFragment)
            view.findViewById<EditText>(R.id.edtEmail).setText("an@example.be")
            view.findViewById<EditText>(R.id.edtPassword).setText("wrong")
            view.findViewById<TextView>(R.id.btnLogin).performClick()
            val error = view.findViewById<TextView>(R.id.txtError)
            // Polled, because the login request answers asynchronously; the text must equal the
            // server's message exactly.
            awaitUntil { error.isShown && error.text == "Wrong email or password" }
            assertNull(activity.findViewById<View>(R.id.snackbar_text)) // shown once, by the screen itself
            view.findViewById<EditText>(R.id.edtPassword).setText("frietje1")
            view.findViewById<TextView>(R.id.btnLogin).performClick()
            // The correct password for this stub user replaces the wrong one in the same field, so
            // the screen is reused rather than relaunched.
            awaitUntil { activity.screen is HomeFragment }
        }
    }
}
