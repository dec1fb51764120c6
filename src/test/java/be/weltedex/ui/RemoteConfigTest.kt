package be.weltedex.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun fetchedPreferenceValuesApplyAfterFetchAndActivate() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        app.getSharedPreferences("firebase.remote_config", Context.MODE_PRIVATE).edit()
            .putString("stable_versions_android", """{"apps":[]}""").commit()
        val config = FirebaseRemoteConfig.getInstance()
        assertEquals("", config.getString("stable_versions_android"))
        assertEquals(true, config.fetchAndActivate().result)
        assertEquals("""{"apps":[]}""", config.getString("stable_versions_android"))
        assertEquals("", config.getString("unknown"))
    }
}
