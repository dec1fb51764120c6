package be.weltedex.data.model.response.notification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** This device's registration for push messages. */
@Serializable
data class FcmRegister(
    @SerialName("device_id") val deviceId: String? = null,
    val token: String? = null,
)

/** A registration without values in place of none. */
fun FcmRegister?.orEmpty(): FcmRegister = this ?: FcmRegister()

@Serializable
data class NotificationResponse(val id: Long? = null, val read: Boolean? = null)
