package be.weltedex.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/** A dialog with a layout, tinted through [layoutColorChange] once its subclass has set up its views. */
abstract class BaseDialogFragment(@LayoutRes layoutId: Int) : DialogFragment(layoutId) {
    private var primaryColor: Int? = null

    /** Tints the views with the template and group colours; returns the colour applied. */
    abstract fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int?

    /** What [layoutColorChange] returned for the current view. */
    fun getPrimaryColor(): Int? = primaryColor

    /** Runs after onViewCreated (subclasses bind their views there, after super). */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        primaryColor = layoutColorChange(templateColor(), null)
    }

    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()
}
