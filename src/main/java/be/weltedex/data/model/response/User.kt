/*
 * Holds the signed-in user and passes it through a Parcel as one JSON string, which CREATOR
 * decodes back.
 */
package be.weltedex.data.model.response

import android.os.Parcel
import android.os.Parcelable
import be.weltedex.data.model.jsonCreator
import be.weltedex.data.model.writeJson
import kotlinx.serialization.Serializable

/** The signed-in user; the address is their home address. */
@Serializable
data class User(
    val email: String? = null,
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * CREATOR reads back exactly this one string, so both sides must use serializer().
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeJson(serializer(), this)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(serializer())
    }
}
