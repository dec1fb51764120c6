/*
 * Models a coupon from the server: kotlinx.serialization decodes it, mapping the snake_case keys
 * named in @SerialName, and a hand-written Parcelable carries it between Android components.
 * writeToParcel and the Parcel constructor must handle fields in the same order. Each nullable
 * number or nested object is preceded by an int flag, 1 when a value follows and 0 when it is
 * null. The companion supplies a DiffUtil callback for list adapters and the CREATOR that calls
 * the Parcel constructor.
 */
package be.weltedex.data.model.response.product

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.loyalty.DiscountType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CouponResult(
    val id: Long? = null,
    val code: String? = null,
    @SerialName("promo_name") val promoName: String? = null,
    @SerialName("workspace_id") val workspaceID: Long? = null,
    @SerialName("workspace") val workspace: Restaurant? = null,
    @SerialName("max_time_all") val maxTimeAll: Long? = null,
    @SerialName("max_time_single") val maxTimeSingle: Long? = null,
    val currency: String? = null,
    @SerialName("discount") val discount: Double = 0.0,
    @SerialName("expire_time") val expireTime: String? = null,
    @SerialName("discount_type") @DiscountType val discountType: Int? = null,
    @SerialName("percentage") val percentage: Double? = null,
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes; for example, a leading flag of 0 makes id
     * null, and the next read is code's string. Strings have no flag because readString and
     * writeString handle null themselves.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) Restaurant.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
    )

    companion object {
        // Items match by id alone, so two coupons whose ids are both null count as the same item.
        // Contents use data-class equality over every constructor property.
        val diff: DiffUtil.ItemCallback<CouponResult> = object : DiffUtil.ItemCallback<CouponResult>() {
            override fun areItemsTheSame(
                oldItem: CouponResult,
                newItem: CouponResult,
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: CouponResult,
                newItem: CouponResult,
            ): Boolean = oldItem == newItem
        }

        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // machinery looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<CouponResult> = object : Parcelable.Creator<CouponResult> {
            override fun createFromParcel(parcel: Parcel): CouponResult = CouponResult(parcel)

            override fun newArray(size: Int): Array<CouponResult?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(code)
        parcel.writeString(promoName)
        if (workspaceID != null) {
            parcel.writeInt(1)
            parcel.writeLong(workspaceID)
        } else {
            parcel.writeInt(0)
        }
        if (workspace != null) {
            parcel.writeInt(1)
            // The nested Restaurant is written inline, and the constructor reads it back through
            // Restaurant.CREATOR once it sees the 1 flag.
            workspace.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (maxTimeAll != null) {
            parcel.writeInt(1)
            parcel.writeLong(maxTimeAll)
        } else {
            parcel.writeInt(0)
        }
        if (maxTimeSingle != null) {
            parcel.writeInt(1)
            parcel.writeLong(maxTimeSingle)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(currency)
        // discount is non-null with a default of 0.0, so it is written without a flag, matching
        // the plain readDouble in the constructor.
        parcel.writeDouble(discount)
        parcel.writeString(expireTime)
        if (discountType != null) {
            parcel.writeInt(1)
            parcel.writeInt(discountType)
        } else {
            parcel.writeInt(0)
        }
        // percentage is the last field written, so it must also stay the last field read in the
        // constructor.
        if (percentage != null) {
            parcel.writeInt(1)
            parcel.writeDouble(percentage)
        } else {
            parcel.writeInt(0)
        }
    }
}
