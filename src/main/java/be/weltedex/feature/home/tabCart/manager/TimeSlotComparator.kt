package be.weltedex.feature.home.tabCart.manager

import be.weltedex.data.model.response.cart.CartTimeslot

class TimeSlotComparator<T> : Comparator<T> {
    /**
     * Both elements must be CartTimeslot or the cast throws. compareValues puts null times first.
     */
    override fun compare(o1: T, o2: T) = compareValues((o1 as CartTimeslot).time, (o2 as CartTimeslot).time)
}
