package be.weltedex.data.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import be.weltedex.data.model.jsonCreator
import be.weltedex.data.model.writeJson
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHour
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A restaurant (workspace) with its settings. Settings the app only passes on are kept as the
 * server's JSON.
 */
@Serializable
data class Restaurant(
    val id: Long = 0,
    val name: String? = null,
    val photo: String? = null,
    /** 0 = a restaurant row, anything else = a title row of a list. */
    val type: Int? = null,
    @SerialName("total_favorite") val totalFavorite: Int = 0,
    @SerialName("latest_order") val latestOrder: LatestOrder? = null,
    /** Distance from the user in metres. */
    val distance: Double? = null,
    @SerialName("favoriet_friet") val favorietFriet: Boolean? = null,
    @SerialName("kokette_kroket") val koketteKroket: Boolean? = null,
    val extras: List<Extra>? = null,
    @SerialName("is_online") val isOnline: Boolean? = null,
    val group: RestaurantGroup? = null,
    val galleries: List<Gallery>? = null,
    @SerialName("opening_hours") val openingHours: List<WorkSpaceOpeningHour>? = null,
    @SerialName("regular_opening_time") val regularOpeningTime: List<WorkSpaceOpeningHour>? = null,
    @SerialName("delivery_settings") val deliverySettings: List<DeliverySetting>? = null,
    @SerialName("order_settings") val orderSettings: List<OrderSetting>? = null,
    @SerialName("pick_up_extra_options") val pickUpExtraOptions: JsonElement? = null,
    @SerialName("pick_up_settings") val pickUpSettings: List<JsonElement>? = null,
    @SerialName("order_time_slots") val orderTimeSlots: List<JsonElement>? = null,
    @SerialName("delivery_fee_settings") val deliveryFeeSettings: JsonElement? = null,
    @SerialName("delivery_fee_extra_options") val deliveryFeeExtraOptions: JsonElement? = null,
) : Parcelable {

    /** The distance in km with one decimal, "0.0" when unknown. */
    fun convertDistanceToKm(): String = String.format(Locale.US, "%.1f", (distance ?: 0.0) / 1000)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeJson(serializer(), this)

    companion object {
        val diff = object : DiffUtil.ItemCallback<Restaurant>() {
            override fun areItemsTheSame(oldItem: Restaurant, newItem: Restaurant) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Restaurant, newItem: Restaurant) = oldItem == newItem
        }

        @JvmField
        val CREATOR = jsonCreator(serializer())
    }
}

/** Which list a restaurant list shows. */
enum class RestaurantType { LIKED, HISTORY }

@Serializable
data class LatestOrder(@SerialName("created_at") val createdAt: String? = null)

/** An extra service of a restaurant; type 1 = group orders, type 2 = loyalty rewards. */
@Serializable
data class Extra(val type: Int = 0, val active: Boolean? = null)

/** The group a restaurant serves; `closingSoon` is the warning shown before ordering. */
@Serializable
data class RestaurantGroup(@SerialName("closing_soon") val closingSoon: String? = null)

@Serializable
data class Gallery(@SerialName("full_path") val fullPath: String? = null)

@Serializable
data class DeliverySetting(val day: Int? = null, val month: Int? = null)

@Serializable
data class OrderSetting(@SerialName("schedule_time_type") val scheduleTimeType: Int? = null)
