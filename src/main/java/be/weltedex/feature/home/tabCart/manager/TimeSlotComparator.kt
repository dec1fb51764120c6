/*
 * Orders cart time slots ascending by their time value.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.data.model.response.cart.CartTimeslot

class TimeSlotComparator : Comparator<CartTimeslot> {
    /**
     * compareValues puts null times first.
     */
    override fun compare(o1: CartTimeslot, o2: CartTimeslot) = compareValues(o1.time, o2.time)
}
