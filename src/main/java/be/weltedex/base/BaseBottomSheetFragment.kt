package be.weltedex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet showing [layoutId]: once its view exists it is set up in [layoutLoader], its
 * observers registered in [observerVM], and it is tinted through [layoutColorChange].
 */
abstract class BaseBottomSheetFragment(@LayoutRes private val layoutId: Int) : BottomSheetDialogFragment() {
    abstract val binding: ViewBinding

    abstract fun layoutLoader()

    abstract fun observerVM()

    /** Tints the views with the template and group colours; returns the colour applied. */
    abstract fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutLoader()
        observerVM()
        layoutColorChange(templateColor(), null)
    }

    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()
}
