package be.weltedex.utils.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Measures the soft keyboard of [activity] between start() and close(): the part of the window it
 * covers, told to the observer each time it changes.
 */
class KeyboardHeightProvider(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private var observer: KeyboardHeightObserver? = null
    private var height = 0
    private val root get() = activity.window.decorView

    fun start() = root.viewTreeObserver.addOnGlobalLayoutListener(this)

    fun close() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        observer = null
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    override fun onGlobalLayout() {
        val visible = Rect().also(root::getWindowVisibleDisplayFrame)
        val covered = (root.rootView.height - visible.bottom).coerceAtLeast(0)
        if (covered != height) {
            height = covered
            observer?.onKeyboardHeightChanged(covered, activity.resources.configuration.orientation)
        }
    }
}
