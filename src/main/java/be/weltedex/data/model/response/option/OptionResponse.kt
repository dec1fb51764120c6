package be.weltedex.data.model.response.option

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A product option (e.g. "sauce") with its items; `index` orders the options of a product. At
 * least `min` and at most `max` items are picked (no max: any number).
 */
@Serializable
@Parcelize
data class OptionResponse(
    val id: Long? = null,
    val name: String? = null,
    var index: Int = 0,
    @SerialName("is_ingredient_deletion") val isIngredientDeletion: Boolean? = null,
    @SerialName("option_items") var optionItems: List<OptionItem>? = null,
    val min: Int? = null,
    val max: Int? = null,
) : Parcelable {
    /** The price of the selected items for `quantity` products. */
    fun calculatorSelectedPrices(quantity: Int = 1): Double =
        optionItems.orEmpty().filter { it.isSelected }.sumOf { it.price ?: 0.0 } * quantity
}

@Serializable
@Parcelize
data class OptionItem(
    val id: Long? = null,
    var name: String? = null,
    var price: Double? = null,
    val available: Boolean? = null,
    @SerialName("is_selected") var isSelected: Boolean = false,
) : Parcelable
