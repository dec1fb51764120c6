// Stands in for Firebase Cloud Messaging (firebase-messaging needs Google's servers and a configured
// FirebaseApp): the device token is made here, once, and kept in SharedPreferences until deleted.
package com.google.firebase.messaging

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("firebase.messaging", Context.MODE_PRIVATE)

    /** This device's token; a new one after [deleteToken]. */
    val token: Task<String>
        get() = Tasks.forResult(prefs.getString(TOKEN, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(TOKEN, it).apply() })

    fun deleteToken(): Task<Void> {
        prefs.edit().remove(TOKEN).apply()
        return Tasks.forResult(null)
    }

    companion object {
        private const val TOKEN = "token"
        private var instance: FirebaseMessaging? = null

        /** One instance per application (tests get a new application each). */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseMessaging = Utils.getApp().let { app ->
            instance?.takeIf { it.context === app } ?: FirebaseMessaging(app).also { instance = it }
        }
    }
}
