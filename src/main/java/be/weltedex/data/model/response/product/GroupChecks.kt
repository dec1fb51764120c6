package be.weltedex.data.model.response.product

// The second call forms of the group rules in GroupRules.kt.

fun isProductLimit(group: Group?): Boolean = group?.isProductLimit() == true

fun Group.isSupportDelivery(): Boolean = isSupportDelivery
