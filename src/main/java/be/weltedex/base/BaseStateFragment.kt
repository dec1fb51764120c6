package be.weltedex.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding

/**
 * A [BaseBindingFragment] with a [BaseStateVM]: after [initViews] it registers its own observers
 * in [observeVM], then renders every state of the view model in [render].
 */
abstract class BaseStateFragment<VM : BaseStateVM<S>, S, VB : ViewBinding>(@LayoutRes layoutId: Int) :
    BaseBindingFragment<VB>(layoutId) {
    abstract val viewModel: VM

    abstract fun observeVM()

    abstract fun render(state: S)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeVM()
        viewModel.state.observe(viewLifecycleOwner) { render(it) }
    }
}
