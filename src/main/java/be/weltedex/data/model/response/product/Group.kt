/*
 * Group holds one group's data, read from JSON through kotlinx.serialization and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * same fields in the same order. Each nullable value is written behind an int presence marker.
 * Each list is written as a marker, then a size, then its elements in order. The companion's diff
 * callback lets DiffUtil compare Group lists by id first, then by full equality.
 */
package be.weltedex.data.model.response.product

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import be.weltedex.data.model.response.loyalty.DiscountType
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHourSetting
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys map to properties through SerialName. Any key missing from the JSON takes the default
 * shown, so discount becomes 0.0 and every payment field becomes 0.
 */
@Serializable
data class Group(
        val id: Long? = null,
        val name: String? = null,
        @SerialName("close_time")
        val closeTime: String? = null,
        @SerialName("receive_time")
        val receiveTime: String? = null,
        @SerialName("address_display")
        val addressDisplay: String? = null,
        @SerialName("timeslots")
        val timeSlots: List<WorkSpaceOpeningHourSetting>? = null,
        @SerialName("payment_mollie")
        val paymentMollie: Int = 0,
        @SerialName("payment_payconiq")
        val paymentPayconiq: Int = 0,
        @SerialName("payment_cash")
        val paymentCash: Int = 0,
        @SerialName("payment_factuur")
        val paymentFactuur: Int = 0,
        val type: Int? = null,
        @SerialName("is_product_limit")
        val isProductLimit: Int? = null,
        @SerialName("discount_type")
        @DiscountType
        val discountType: Int? = null,
        var discount: Double? = 0.0,
        val percentage: Double? = null,
        val products: List<Product>? = null
) : Parcelable {

    /**
     * 0 reports that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here is matched by a read in createFromParcel at the same position. If you add,
     * remove or reorder a field on only one side, every later field will be read wrongly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // For a nullable field, 1 is written followed by the value, or 0 is written alone. For
            // example, id = 5 writes 1, 5, while id = null writes only 0.
            id?.let {
                writeInt(1)
                writeLong(it)
            } ?: run {
                writeInt(0)
            }
            writeString(name)
            writeString(closeTime)
            writeString(receiveTime)
            writeString(addressDisplay)
            // For example, two time slots write 1, then 2, then each slot's own parcel data. An
            // empty list writes 1, 0.
            timeSlots?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { subItem ->
                    subItem.writeToParcel(this, 0)
                }
            } ?: run {
                writeInt(0)
            }
            // These four ints are non-null, so they are written without a presence marker.
            writeInt(paymentMollie)
            writeInt(paymentPayconiq)
            writeInt(paymentCash)
            writeInt(paymentFactuur)
            type?.let {
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }
            isProductLimit?.let {
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }
            discountType?.let {
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }
            // discount is a var, so a caller may set it to null after construction. The marker
            // keeps a null value distinct from 0.0.
            discount?.let {
                writeInt(1)
                writeDouble(it)
            } ?: run {
                writeInt(0)
            }
            percentage?.let {
                writeInt(1)
                writeDouble(it)
            } ?: run {
                writeInt(0)
            }
            // Each Product writes itself in turn, so its layout is nested inside this one.
            products?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { subItem ->
                    subItem.writeToParcel(this, 0)
                }
            } ?: run {
                writeInt(0)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field on Group, which is where the Android
         * Parcelable framework looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Group> {
            // Kotlin evaluates named arguments in the order they are written. The order of the
            // arguments below is therefore the read order, and it must match writeToParcel.
            override fun createFromParcel(parcel: Parcel): Group {
                return Group(
                        id = if (parcel.readInt() != 0) {
                            parcel.readLong()
                        } else {
                            null
                        },
                        name = parcel.readString(),
                        closeTime = parcel.readString(),
                        receiveTime = parcel.readString(),
                        addressDisplay = parcel.readString(),
                        timeSlots = if (parcel.readInt() != 0) {
                            // An empty list read back stays an empty list, not null, because its
                            // marker is 1.
                            ArrayList<WorkSpaceOpeningHourSetting>().apply {
                                repeat(parcel.readInt()) {
                                    add(WorkSpaceOpeningHourSetting.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            null
                        },
                        paymentMollie = parcel.readInt(),
                        paymentPayconiq = parcel.readInt(),
                        paymentCash = parcel.readInt(),
                        paymentFactuur = parcel.readInt(),
                        type = if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else {
                            null
                        },
                        isProductLimit = if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else {
                            null
                        },
                        discountType = if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else {
                            null
                        },
                        discount = if (parcel.readInt() != 0) {
                            parcel.readDouble()
                        } else {
                            null
                        },
                        percentage = if (parcel.readInt() != 0) {
                            parcel.readDouble()
                        } else {
                            null
                        },
                        products = if (parcel.readInt() != 0) {
                            ArrayList<Product>().apply {
                                repeat(parcel.readInt()) {
                                    add(Product.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            null
                        }
                )
            }

            // This returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Two groups whose ids are both null count as the same item. areContentsTheSame uses the
         * data class equals, which compares every constructor property, including the lists.
         */
        val diff = object : DiffUtil.ItemCallback<Group>() {
            override fun areItemsTheSame(oldItem: Group, newItem: Group): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Group, newItem: Group): Boolean {
                return oldItem == newItem
            }
        }
    }
}
