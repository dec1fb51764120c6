/*
 * Reads the stable_versions_android JSON from remote config, picks this app's entry, and sets
 * newVersionAvailable when stable_version exceeds 188; for example, 190 gives true and 188 gives
 * false.
 */
package be.weltedex.ui

import com.google.android.gms.tasks.OnSuccessListener
import org.json.JSONObject

internal class StableVersionListener(private val model: MainActivityViewModel) : OnSuccessListener<Boolean> {
    override fun onSuccess(activated: Boolean?) {
        val res = model.remoteConfig.getString("stable_versions_android")
        val json = JSONObject(res)
        val config = model.filterCurrentSetting(json)
        config?.let {
            val stableVersion = it.getInt("stable_version")
            val currentVersion = 188
            model._newVersionAvailable.value = stableVersion > currentVersion
        }
    }
}
