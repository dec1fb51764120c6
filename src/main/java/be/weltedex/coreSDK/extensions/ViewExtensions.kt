package be.weltedex.coreSDK.extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

fun View.visible() { visibility = View.VISIBLE }

fun View.invisible() { visibility = View.INVISIBLE }

fun View.gone() { visibility = View.GONE }

/** Shows the view when [visible], otherwise removes it from the layout. */
fun View.setVisibility(visible: Boolean) = if (visible) visible() else gone()

/** Hides the view but keeps its space when [invisible], otherwise shows it. */
fun View.setInvisibility(invisible: Boolean) = if (invisible) invisible() else visible()

/** Tints the background with [color]; a null color leaves it as it is. */
fun View.backgroundTint(color: Int?) {
    color?.let { ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(it)) }
}

/** Tints the (vector) background drawable itself with [color]; a null color leaves it as it is. */
fun View.backgroundTintSVG(color: Int?) {
    color?.let { background?.mutate()?.setTint(it) }
}

/** Colours the progress indicator with [color]; a null color leaves it as it is. */
fun ProgressBar.progressBackgroundTint(color: Int?) {
    color?.let { indeterminateTintList = ColorStateList.valueOf(it) }
}

fun TextView.textColor(@ColorRes res: Int) = setTextColor(ContextCompat.getColor(context, res))

/** Runs [action] on a click, ignoring clicks that follow the last handled one within [debounceMs]. */
fun View.setOnClickListener(debounceMs: Long, action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= debounceMs) {
            last = now
            action()
        }
    }
}

/** Fades the view in over [duration] ms. */
fun View.smoothVisible(duration: Long = 300L) {
    if (visibility != View.VISIBLE) alpha = 0f
    visible()
    animate().alpha(1f).setDuration(duration)
}

/** Fades the view out over [duration] ms, then makes it invisible. */
fun View.smoothInVisible(duration: Long = 300L) {
    animate().alpha(0f).setDuration(duration).withEndAction { invisible(); alpha = 1f }
}

/** "#RRGGBB" (or "#AARRGGBB") to a colour int; null when the text is not a colour. */
fun String.stringToColor(): Int? = runCatching { Color.parseColor(this) }.getOrNull()
