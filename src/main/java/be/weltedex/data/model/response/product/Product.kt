package be.weltedex.data.model.response.product

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import be.weltedex.R
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.jsonCreator
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.writeJson
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A product of the menu. The availability flags are true until a check of the cart finds
 * otherwise. `closeTime` / `groupCloseTime` ("HH:mm") are the latest times of day it can be
 * ordered for, alone or in a group order.
 */
@Serializable
data class Product(
    val id: Long? = null,
    val name: String? = null,
    val description: String? = null,
    val photo: String? = null,
    val price: Double? = null,
    val vat: Vat? = null,
    @SerialName("category_id") val categoryID: Long? = null,
    val liked: Boolean? = null,
    val labels: List<Label>? = null,
    @SerialName("allergens") val allergenens: List<Allergens>? = null,
    @SerialName("product_options") var productOptions: List<OptionResponse>? = null,
    @SerialName("kokette_kroket") var koketteKroket: Boolean? = null,
    @SerialName("favoriet_friet") var favorietFriet: Boolean? = null,
    @SerialName("valid_delivery") val validDelivery: Boolean = true,
    @SerialName("product_available") val productAvailable: Boolean = true,
    @SerialName("product_options_available") var productOptionsAvailable: Boolean = true,
    @SerialName("product_group_available") val productGroupAvailable: Boolean = true,
    @SerialName("close_time") val closeTime: String? = null,
    @SerialName("group_close_time") val groupCloseTime: String? = null,
) : Parcelable {

    /** Whether the order moment (`time`, else `date`, both in `pattern`) is after closeTime. */
    fun isTimeOver(date: String?, time: String?, pattern: String) = isAfter(closeTime, time ?: date, pattern)

    /** As isTimeOver, against groupCloseTime. */
    fun isGroupTimeOver(date: String?, time: String?, pattern: String) = isAfter(groupCloseTime, time ?: date, pattern)

    /** Unknown or unreadable times count as not over. */
    private fun isAfter(limit: String?, moment: String?, pattern: String): Boolean = runCatching {
        LocalDateTime.parse(moment, DateTimeFormatter.ofPattern(pattern, Locale.US)).toLocalTime() > LocalTime.parse(limit)
    }.getOrDefault(false)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeJson(serializer(), this)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(serializer())
    }
}

/** VAT rates (percent) of a product by how it is received. */
@Serializable
data class Vat(
    @SerialName("take_out") val takeOut: Double? = null,
    val delivery: Double? = null,
)

/** The rate for a PickUpOptionsType value: take-away pays takeOut, delivery and group orders delivery. */
fun Vat.getVatByOrderType(orderType: Int): Double? =
    if (orderType == PickUpOptionsType.TakeAway.value) takeOut else delivery

/** A menu category with its products; `productsFilter` is the app's filtered view of them. */
@Serializable
data class ProductCategory(
    val name: String? = null,
    var products: List<Product>? = null,
    @SerialName("products_filter") val productsFilter: List<Product>? = null,
    @SerialName("available_delivery") val availableDelivery: Boolean? = null,
    @SerialName("kokette_kroket") val koketteKroket: Boolean? = null,
    @SerialName("favoriet_friet") val favorietFriet: Boolean? = null,
    var selected: Boolean = false,
)

@Serializable
data class Allergens(val id: Long? = null, val name: String? = null)

/** A product label; type 0 is not shown, 1 = vegetarian, 2 = spicy, any other = new. */
@Serializable
data class Label(val type: Int? = null) {
    @StringRes
    fun label(): Int = when (type) {
        1 -> R.string.label_vegetarian
        2 -> R.string.label_spicy
        else -> R.string.label_new
    }

    @DrawableRes
    fun icon(): Int? = when (type) {
        1 -> R.drawable.ic_label_vegetarian
        2 -> R.drawable.ic_label_spicy
        else -> null
    }

    @ColorInt
    fun colorInProduct(context: Context): Int = ContextCompat.getColor(
        context, when (type) {
            1 -> R.color.label_vegetarian
            2 -> R.color.label_spicy
            else -> R.color.label_new
        }
    )
}
