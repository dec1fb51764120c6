package be.weltedex.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * The models with a hand-written CREATOR travel in a Parcel as their JSON text (one string), so
 * a parent reading them inline with `X.CREATOR.createFromParcel(parcel)` gets them back whole.
 */
internal val parcelJson = Json { ignoreUnknownKeys = true }

internal fun <T> Parcel.writeJson(serializer: KSerializer<T>, value: T) =
    writeString(parcelJson.encodeToString(serializer, value))

internal inline fun <reified T> jsonCreator(serializer: KSerializer<T>): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T = parcelJson.decodeFromString(serializer, parcel.readString()!!)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
