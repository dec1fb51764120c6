package be.weltedex.data.model.response.product

import be.weltedex.config.PickUpOptionsType

// Group rules. Each is also called in a second form (GroupChecks.kt); the two forms cannot share
// a file (same JVM signature).

/** Only the group's own products may be ordered (is_product_limit = 1). */
fun Group.isProductLimit(): Boolean = isProductLimit == 1

/** The group's orders are delivered (its type is the Delivery value). */
val Group.isSupportDelivery: Boolean get() = type == PickUpOptionsType.Delivery.value
