package be.weltedex.config

/** How an order is received; `value` is the number the server and the cart store. */
enum class PickUpOptionsType(val value: Int) {
    TakeAway(0),
    Delivery(1),
    GroupOrder(2);

    companion object {
        fun fromInt(value: Int): PickUpOptionsType = values().firstOrNull { it.value == value } ?: Delivery
    }
}
