package be.weltedex.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding

/**
 * A [BaseBindingFragment] with a [BaseStateVM]: after [initViews] it registers its own observers
 * in [observeVM], then renders every state of the view model in [render] and shows its messages
 * in a snack bar unless it observes them itself.
 */
abstract class BaseStateFragment<VM : BaseStateVM<S>, S, VB : ViewBinding>(@LayoutRes layoutId: Int) :
    BaseBindingFragment<VB>(layoutId) {
    abstract val viewModel: VM

    abstract fun observeVM()

    abstract fun render(state: S)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeVM()
        // A screen that observes the message itself (or whose host does) shows it its own way.
        if (!viewModel.message.hasObservers()) showMessagesOf(viewModel)
        viewModel.state.observe(viewLifecycleOwner) { render(it) }
    }
}
