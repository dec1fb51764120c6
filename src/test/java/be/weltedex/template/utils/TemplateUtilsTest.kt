package be.weltedex.template.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplateUtilsTest {
    @Test
    fun groupColourWinsOverTemplateColour() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(2, context.mixColor(1, 2))
        assertEquals(1, context.mixColor(1, null))
        assertNull(context.mixColor(null, null))
    }

    @Test
    fun storedTemplateTypeOverridesTheBuildsAppType() {
        assertTrue(isAppTemplate()) // BuildConfig.APP_TYPE
        SPUtils.getInstance().put("template.type", "group")
        assertTrue(isAppGroup() && !isAppTemplate())
        SPUtils.getInstance().remove("template.type") // SPUtils keeps its instance across tests
    }
}
