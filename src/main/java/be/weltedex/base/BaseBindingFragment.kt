package be.weltedex.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import be.weltedex.App
import be.weltedex.extensions.showSnackBar
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils

/** The template's primary colour as stored by the group template ("#RRGGBB"), or null. */
internal fun templateColor(): Int? =
    SPUtils.getInstance().getString("template.color.primary").takeIf { it.isNotEmpty() }?.let(Color::parseColor)

internal fun Context.appViewModelFactory(): ViewModelProvider.Factory = (applicationContext as App).viewModelFactory

/**
 * A screen with a view binding: gets its `@Inject` fields from App once attached, reads its arguments
 * in [getDataFromBundle] once created, and once its view exists sets it up in [initViews] and tints
 * it through [layoutColorChange].
 */
abstract class BaseBindingFragment<VB : ViewBinding>(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    abstract val binding: VB

    /** What [layoutColorChange] returned for the current view. */
    var primaryColor: Int? = null
        private set

    open fun getDataFromBundle() {}

    abstract fun initViews()

    /** Tints the views with the template and group colours; returns the colour applied. */
    abstract fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int?

    /** Gives [view] the status bar's height, so it can stand in for a tinted status bar. */
    fun setupFakeStatusBar(view: View) {
        view.layoutParams = view.layoutParams.apply { height = BarUtils.getStatusBarHeight() }
    }

    /** Shows each non-empty message of [vm] in a snack bar while the view lives. */
    fun showMessagesOf(vm: BaseStateVM<*>) =
        vm.message.observe(viewLifecycleOwner) { if (!it.isNullOrEmpty()) showSnackBar(binding.root, message = it) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as App).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataFromBundle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        primaryColor = layoutColorChange(templateColor(), null)
    }

    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()
}
