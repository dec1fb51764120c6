package be.weltedex.data.model.response.workspace

import android.os.Parcel
import android.os.Parcelable
import be.weltedex.data.model.jsonCreator
import be.weltedex.data.model.response.Gallery
import be.weltedex.data.model.writeJson
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A restaurant as a loyalty programme names it. */
@Serializable
data class Workspace(
    val name: String? = null,
    val galleries: List<Gallery>? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeJson(serializer(), this)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(serializer())
    }
}

fun Workspace.firstGalleryPath(): String? = galleries?.firstOrNull()?.fullPath

/** The delivery terms: the fee `price`, free from `free`, and the minimum order `priceMin`. */
@Serializable
@Parcelize
data class WorkspaceDelivery(
    val free: Double = 0.0,
    val price: Double? = null,
    @SerialName("price_min") val priceMin: Double? = null,
) : Parcelable

/** Whether a way of ordering (`type`, a PickUpOptionsType value) is switched on. */
@Serializable
data class WorkSpaceOpeningHourSetting(
    val type: Int? = null,
    val active: Boolean? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeJson(serializer(), this)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(serializer())
    }
}

/** The opening hours of one weekday ("Monday" …), "HH:mm"; `isDelivery` = hours for deliveries. */
@Serializable
data class WorkSpaceOpeningHour(
    @SerialName("day_of_week") val dayOfWeek: String? = null,
    @SerialName("is_delivery") val isDelivery: Boolean? = null,
    @SerialName("start_time") val startTime: String? = null,
    @SerialName("end_time") val endTime: String? = null,
) {
    /**
     * Whether the order moment (`time`, else `date`, in `datePattern`) falls outside these hours
     * (`timePattern`), so the restaurant is next open in the future. Unknown times count as open.
     */
    fun isOpenFuture(datePattern: String, timePattern: String, date: String?, time: String?): Boolean = runCatching {
        val at = LocalDateTime.parse(time ?: date, DateTimeFormatter.ofPattern(datePattern, Locale.US)).toLocalTime()
        val hours = DateTimeFormatter.ofPattern(timePattern, Locale.US)
        at < LocalTime.parse(startTime, hours) || at > LocalTime.parse(endTime, hours)
    }.getOrDefault(false)
}

/** The restaurant's settings for a template app: its colour ("#RRGGBB") and theme mode. */
@Serializable
data class WorkSpaceTemplateSetting(
    val id: Long? = null,
    val color: String? = null,
    @SerialName("theme_mode") val themeMode: Int? = null,
)

/** The dates the restaurant takes orders for. */
@Serializable
data class WorkSpaceDateSettings(val id: Long? = null)
