/*
 * Clears a session in a set order: notifications are disabled on the server, group template data
 * is reset, then the stored token state and repository data are cleared.
 */
package be.weltedex.ui

import be.weltedex.template.utils.isAppGroup
import com.blankj.utilcode.util.SPUtils

internal class LogOutSteps(private val model: MainActivityViewModel) {
    suspend fun execute() {
        // Runs first because disableNotification returns early once authorization is null.
        model.disableNotification()
        if (isAppGroup()) {
            model.repository.removeTemplateRestaurant()
            SPUtils.getInstance().put("template.type", "group")
        }
        model.lastPrevious = null
        model.sharedPreferences.setAuthorization(null)
        model.sharedPreferences.setTokenLifeTime(0)
        model.sharedPreferences.setLastTimeRefreshToken(0)

        model.repository.cleanWhenLogout()
    }
}
