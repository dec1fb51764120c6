// Stands in for Firebase Remote Config (firebase-config is not available): defaults come from an XML
// resource (<defaultsMap><entry><key/><value/></entry></defaultsMap>), "fetched" values are the string
// entries of the SharedPreferences file "firebase.remote_config" (what a test or the user sets there).
package com.google.firebase.remoteconfig

import android.content.Context
import androidx.annotation.XmlRes
import com.blankj.utilcode.util.Utils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val server = context.getSharedPreferences("firebase.remote_config", Context.MODE_PRIVATE)
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var defaults = emptyMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var fetchedAt = 0L
    private var active = emptyMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(@XmlRes resourceId: Int): Task<Void> {
        val parser = context.resources.getXml(resourceId)
        val map = mutableMapOf<String, String>()
        var key: String? = null
        var value = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "key") key = parser.nextText()
            else if (parser.eventType == XmlPullParser.START_TAG && parser.name == "value") value = parser.nextText()
            else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "entry") {
                key?.let { map[it] = value }
                key = null
                value = ""
            }
        }
        parser.close()
        defaults = map
        return Tasks.forResult(null)
    }

    /**
     * Fetches again only when the last fetch is older than the minimum fetch interval, then activates
     * the fetched values; true when that changed the active values.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        val values = fetched?.takeIf { now - fetchedAt < settings.minimumFetchIntervalInSeconds * 1000 }
            ?: server.all.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }.toMap()
                .also { fetched = it; fetchedAt = now }
        val changed = values != active
        active = values
        return Tasks.forResult(changed)
    }

    /** The active value, else the default, else "". */
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        /** One instance per application (tests get a new application each). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig = Utils.getApp().let { app ->
            instance?.takeIf { it.context === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
