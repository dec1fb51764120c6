package be.weltedex.data.model.response.loyalty

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import be.weltedex.R
import be.weltedex.data.model.jsonCreator
import be.weltedex.data.model.writeJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How a discount is given: 0 = none, 1 = a fixed amount, 2 = a percentage. */
@Retention(AnnotationRetention.SOURCE)
annotation class DiscountType

/**
 * A loyalty reward, bought with `score` points. Type 1 = a discount (`reward` amount or
 * `percentage`), type 2 = a physical gift.
 */
@Serializable
data class Reward(
    val title: String? = null,
    val description: String? = null,
    val photo: String? = null,
    val type: Int? = null,
    val score: Int = 0,
    @SerialName("discount_type") @DiscountType val discountType: Int? = null,
    val percentage: Double? = null,
    val reward: Double? = null,
    @SerialName("expire_date") val expireDate: String? = null,
    @SerialName("is_redeem") val isRedeem: Boolean? = null,
    @SerialName("is_used") val isUsed: Boolean? = null,
    /** 1 = can be redeemed again. */
    val repeat: Int? = null,
    /** The reward's id on its card; of a redeemed reward in the cart: its redeem (the order's redeem_history_id). */
    val id: Long? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeJson(serializer(), this)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(serializer())
    }
}

fun Reward.isDiscount() = type == 1

fun Reward.isPhysical() = type == 2

/** The info icon (opening the redeem sheet) shows for a redeemed physical gift. */
fun Reward?.canShowIconReward() = this != null && isPhysical() && isRedeem == true

/** The colour of this reward's step: selected, reached with `point`, or still out of reach. */
@ColorInt
fun Reward.backgroundOfReward(context: Context, isDarkMode: Boolean, rewardSelected: Reward?, point: Double): Int =
    ContextCompat.getColor(
        context, when {
            this == rewardSelected -> R.color.loyalty_step_selected
            score <= point -> R.color.loyalty_step_reached
            isDarkMode -> R.color.loyalty_step_locked_dark
            else -> R.color.loyalty_step_locked
        }
    )
