package be.weltedex.data.model.response.cart

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The order time slots of a date. */
@Serializable
data class CartTimeSlotRP(val timeslots: List<CartTimeslot>? = null)

/** An order time ("HH:mm") for one way of ordering (`type`, a PickUpOptionsType value). */
@Serializable
data class CartTimeslot(val time: String? = null, val type: Int? = null)

/** A period the restaurant is closed, with dates in the server's date-time format. */
@Serializable
data class HolidayTime(
    @SerialName("start_time") val startTime: String? = null,
    @SerialName("end_time") val endTime: String? = null,
    val description: String? = null,
)
