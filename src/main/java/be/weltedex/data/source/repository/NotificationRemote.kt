package be.weltedex.data.source.repository

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.notification.FcmRegister
import kotlinx.coroutines.flow.Flow

/** This device's push registration at the back end (for the signed-in user). */
interface NotificationRemote {
    fun registerNotify(deviceId: String?, token: String?): Flow<Resource<FcmRegister>>

    fun disableNotify(deviceId: String?): Flow<Resource<FcmRegister>>
}
