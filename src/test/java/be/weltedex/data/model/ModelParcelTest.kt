/*
 * Checks that model classes come back from a Parcel write and read equal to what was written,
 * including nested parcelables, nulls, lists and a map. roundTrip writes with flags 0, rewinds the
 * parcel, reads it through the class's CREATOR and recycles the parcel.
 */
package be.weltedex.data.model

import android.os.Parcel
import android.os.Parcelable
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.User
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.loyalty.Reward
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHourSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelParcelTest {
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start; otherwise createFromParcel would begin reading at the end of the
        // written data.
        parcel.setDataPosition(0)
        // The parcel is recycled only after the object has been read from it.
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun loyaltyKeepsNullsListsAndMap() {
        val loyalty = Loyalty(
            id = 7, userID = 3, user = User(address = "Main St 1", lat = 50.8), point = 12.5,
            rewardData = Reward(title = "Coffee", score = 10, type = 2),
            rewards = listOf(Reward(score = 5), Reward(score = 10, isRedeem = true)), validate = mapOf("1" to true, "2" to false),
        )
        assertEquals(loyalty, roundTrip(loyalty, Loyalty.CREATOR))
        // An empty list must come back as an empty list rather than null for equality to hold;
        // every other field stays at its default.
        assertEquals(Loyalty(id = 8, rewards = emptyList()), roundTrip(Loyalty(id = 8, rewards = emptyList()), Loyalty.CREATOR))
    }

    @Test
    fun couponKeepsNullsAndWorkspace() {
        val coupon = CouponResult(id = 1, code = "WELCOME", workspace = Restaurant(id = 2, name = "Frituur"), discount = 2.5, percentage = null)
        assertEquals(coupon, roundTrip(coupon, CouponResult.CREATOR))
        // All-default CouponResult, so every nullable field goes through the parcel as null.
        assertEquals(CouponResult(), roundTrip(CouponResult(), CouponResult.CREATOR))
    }

    @Test
    fun groupKeepsNullsAndLists() {
        // Nests a list of WorkSpaceOpeningHourSetting and two products, one carrying only an id.
        val group = Group(
            id = 4, name = "Office", timeSlots = listOf(WorkSpaceOpeningHourSetting(type = 1, active = true)),
            paymentCash = 1, isProductLimit = 1, discount = null, products = listOf(Product(id = 1, price = 3.5), Product(id = 2)),
        )
        assertEquals(group, roundTrip(group, Group.CREATOR))
    }
}
