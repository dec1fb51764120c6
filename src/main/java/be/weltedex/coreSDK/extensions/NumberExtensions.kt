package be.weltedex.coreSDK.extensions

import android.content.res.Resources
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

/** Rounds a price to cents (half up). */
fun roundPrice(price: Double): Double = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toDouble()

/** This many dp in pixels on this device. */
fun Int.toDp(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
