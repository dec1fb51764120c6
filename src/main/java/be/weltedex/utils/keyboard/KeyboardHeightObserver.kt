package be.weltedex.utils.keyboard

/** Hears the soft keyboard's height in pixels (0 = hidden) and the screen orientation. */
interface KeyboardHeightObserver {
    fun onKeyboardHeightChanged(keyboardHeight: Int, orientation: Int)
}
