package be.weltedex.data.model

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An address: a search suggestion, a geocoding result, a stored search or the cart's delivery address. */
@Serializable
@Parcelize
data class PlaceAutocomplete(
    @SerialName("place_id") val placeId: String? = null,
    @SerialName("full_text") val fullText: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("from_geocoder") val fromGeocoder: Boolean = false,
    @SerialName("primary_text") val primaryText: String? = null,
    /** Street level: a geocoded address is (the geocoding list holds street-level results only); a suggestion by its types. */
    @SerialName("is_street_number") val isStreetNumber: Boolean = fromGeocoder,
    val id: Long? = null,
    @SerialName("is_current_location") val isCurrentLocation: Boolean? = null,
    @SerialName("icon_id") @DrawableRes val iconId: Int? = null,
    @SerialName("is_selected") var isSelected: Boolean = false,
) : Parcelable {
    /** Both coordinates are known. */
    fun existLocation(): Boolean = latitude != null && longitude != null
}

/** A recently searched address as stored on the device; `id` is given when it is stored. */
@Serializable
data class SearchAddress(
    val id: Long? = null,
    val address: String,
    val latitude: Double,
    val longitude: Double,
)

/** One group of the address search screen, with its addresses as children. */
data class HomeSearchItem(
    @DrawableRes val leftIcon: Int,
    val title: String,
    val hasExpand: Boolean = false,
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val children: List<PlaceAutocomplete> = emptyList(),
)
