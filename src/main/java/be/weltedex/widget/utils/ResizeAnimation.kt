/*
 * Animates a view's layout size by interpolating width and height linearly between the given pixel
 * values.
 */
package be.weltedex.widget.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/** Resizes [view] from [fromWidth] x [fromHeight] to [toWidth] x [toHeight] pixels in [duration] ms. */
class ResizeAnimation(
    private val view: View,
    private val toHeight: Float,
    private val fromHeight: Float,
    private val toWidth: Float,
    private val fromWidth: Float,
    duration: Int,
) : Animation() {
    init {
        this.duration = duration.toLong()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.layoutParams = view.layoutParams.apply {
            // Example: from 100 to 300 at interpolatedTime 0.5 gives 100 + 200 × 0.5 = 200.
            height = (fromHeight + (toHeight - fromHeight) * interpolatedTime).toInt()
            width = (fromWidth + (toWidth - fromWidth) * interpolatedTime).toInt()
        }
    }

    /**
     * Declares that the size changes, so the parent lays the view out each frame.
     */
    override fun willChangeBounds() = true
}
