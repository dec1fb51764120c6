package be.weltedex.data.model.response.cart

import android.os.Parcelable
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.product.Product
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One cart line: a product, its quantity and chosen options. A line is known by product id and
 * `createdAt` (the time it was added, always stored), so one product can have several lines.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@Parcelize
data class CartItem(
    val products: Product,
    var quantities: Int = 1,
    var options: List<OptionResponse>? = null,
    @EncodeDefault @SerialName("created_at") val createdAt: Long = System.currentTimeMillis(),
    /** Set by the discount rules: whether the current coupon, reward or group applies to this line. */
    @SerialName("available_discount") var availableDiscount: Boolean = false,
    @SerialName("min_vat") val minVat: Boolean = false,
) : Parcelable
