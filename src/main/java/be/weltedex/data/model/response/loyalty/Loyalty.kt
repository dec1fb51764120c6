/*
 * Models a loyalty account record decoded from JSON through kotlinx.serialization, with snake_case
 * keys mapped by SerialName, and makes it Parcelable so it can pass between Android components.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order. Each nullable field is preceded by an int flag, 1 when a value follows
 * and 0 when nothing does. The companion supplies a DiffUtil callback for list adapters and the
 * CREATOR that Android uses to rebuild instances.
 */
package be.weltedex.data.model.response.loyalty

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import be.weltedex.data.model.response.User
import be.weltedex.data.model.response.workspace.Workspace
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Loyalty(
    val id: Long,
    @SerialName("workspace_id") val workspaceID: Long? = null,
    val workspace: Workspace? = null,
    @SerialName("user_id") val userID: Long? = null,
    val user: User? = null,
    @SerialName("point") val point: Double = 0.0,
    @SerialName("highest_point") val highestPoint: Double = 0.0,
    @SerialName("reward_level_id") val rewardLevelID: Long? = null,
    var reward: Reward? = null,
    @SerialName("reward_data") var rewardData: Reward? = null,
    val rewards: List<Reward>? = null,
    var validate: Map<String, Boolean>? = null
) : Parcelable {

    /**
     * Reads must mirror writeToParcel step for step, because one field out of order shifts every
     * later read; for example, a null workspace writes flag 0 with no payload, so the next readInt
     * is already userID's flag.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) Workspace.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        parcel.readDouble(),
        parcel.readDouble(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) Reward.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Reward.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) mutableListOf<Reward>().apply {
            // After the presence flag comes the element count and then each Reward, so an empty
            // list (flag 1, count 0) comes back empty rather than null.
            repeat(parcel.readInt()) { add(Reward.CREATOR.createFromParcel(parcel)) }
        } else null,
        if (parcel.readInt() != 0) mutableMapOf<String, Boolean>().apply {
            // The !! holds for parcels written by writeToParcel, because keys come from a
            // Map<String, Boolean> and are never null there; Booleans travel as 1 or 0.
            repeat(parcel.readInt()) { put(parcel.readString()!!, parcel.readInt() != 0) }
        } else null,
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The incoming flag is not forwarded, and nested objects are always written with 0.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeLong(id)

        if (workspaceID != null) {
            parcel.writeInt(1)
            parcel.writeLong(workspaceID)
        } else {
            parcel.writeInt(0)
        }

        if (workspace != null) {
            parcel.writeInt(1)
            workspace.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (userID != null) {
            parcel.writeInt(1)
            parcel.writeLong(userID)
        } else {
            parcel.writeInt(0)
        }

        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeDouble(point)
        parcel.writeDouble(highestPoint)

        if (rewardLevelID != null) {
            parcel.writeInt(1)
            parcel.writeLong(rewardLevelID)
        } else {
            parcel.writeInt(0)
        }

        // reward is a var, so Kotlin cannot smart cast it after the null check; the safe call
        // stands in for that.
        if (reward != null) {
            parcel.writeInt(1)
            reward?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (rewardData != null) {
            parcel.writeInt(1)
            rewardData?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (rewards != null) {
            parcel.writeInt(1)
            parcel.writeInt(rewards.size)
            rewards.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (validate != null) {
            parcel.writeInt(1)
            // validate is also a var, hence !! and ?. despite the check above.
            parcel.writeInt(validate!!.size)
            validate?.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeInt(if (value) 1 else 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        /**
         * Items match by id, but contents compare only point and highestPoint, so a change
         * confined to reward, workspace or validate will not trigger a rebind.
         */
        val diff = object : DiffUtil.ItemCallback<Loyalty>() {
            override fun areItemsTheSame(oldItem: Loyalty, newItem: Loyalty): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Loyalty, newItem: Loyalty): Boolean {
                return oldItem.point == newItem.point && oldItem.highestPoint == newItem.highestPoint
            }
        }

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Loyalty> {
            override fun createFromParcel(parcel: Parcel): Loyalty {
                return Loyalty(parcel)
            }

            override fun newArray(size: Int): Array<Loyalty?> {
                return arrayOfNulls(size)
            }
        }

        const val NO_ID = -1L
    }
}
