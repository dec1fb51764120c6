package be.weltedex.coreSDK.extensions

import java.math.BigDecimal
import java.math.RoundingMode

/** Rounds a price to cents (half up). */
fun roundPrice(price: Double): Double = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toDouble()
