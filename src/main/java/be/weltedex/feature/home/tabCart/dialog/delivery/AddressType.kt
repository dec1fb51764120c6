package be.weltedex.feature.home.tabCart.dialog.delivery

/** Where a delivery address comes from: [ADDRESS_HOME] the user's own address, [ADDRESS_SEARCH] the address search. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class AddressType

const val ADDRESS_HOME = 0
const val ADDRESS_SEARCH = 1
