/*
 * Shows a bottom sheet that loads one restaurant's groups, filters them as the user types, and
 * hands the chosen group's detail to a caller. onCreate reads the restaurant id and asks the view
 * model for groups. Typing asks it to filter; tapping a result fills the field and requests that
 * group's detail. When the detail arrives, the start button is enabled and passes the group and
 * dialog to the registered listener. The _isFilter flag links the item click to the text watcher
 * so the programmatic text change does not filter again.
 */
package be.weltedex.feature.product.startOrder

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import be.weltedex.R
import be.weltedex.coreSDK.extensions.gone
import be.weltedex.coreSDK.extensions.invisible
import be.weltedex.coreSDK.extensions.progressBackgroundTint
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.smoothInVisible
import be.weltedex.coreSDK.extensions.smoothVisible
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.data.model.response.product.Group
import be.weltedex.databinding.SheetStartOrderBinding
import be.weltedex.extensions.showSnackBar
import be.weltedex.feature.home.manager.IHomeNavigation
import be.weltedex.feature.product.contactOrder.ContactOrderSheetFragment
import be.weltedex.template.utils.mixColor
import com.blankj.utilcode.util.KeyboardUtils
import dagger.hilt.android.AndroidEntryPoint

/**
 * Bottom sheet for picking a group to start an order.
 */

@AndroidEntryPoint
class StartOrderBottomFragment : Hilt_StartOrderBottomFragment(R.layout.sheet_start_order) {
    override val binding: SheetStartOrderBinding by viewBinding(SheetStartOrderBinding::bind)
    internal val viewModel: StartOrderVM by viewModels()
    /**
     * When false, the next afterTextChanged call is skipped once and the flag resets to true. For
     * example, an item click sets it false, then setText fires the watcher, which resets it
     * without calling filterGroup.
     */
    internal var _isFilter = true
    private val adapter by lazy {
        GroupFilterAdapter().also {
            it.setOnItemListener { data: Group, _: Int ->
                // Setting the text programmatically must not trigger a new filter
                _isFilter = false
                binding.cardSearchResult.gone()
                binding.textGroup.setText(data.name)
                // _groupSelected still holds the previous detail until LoadDetailComplete arrives,
                // so the button stays disabled until then and cannot send the old group.
                binding.btnStartOrder.isEnabled = false
                val length = binding.textGroup.length()
                // Puts the cursor after the inserted name; the length check skips setSelection
                // when the name is empty.
                if (length > 0) binding.textGroup.setSelection(length)
                KeyboardUtils.hideSoftInput(binding.textGroup)
                // The result comes back through groupEvent, handled in observerVM.
                viewModel.getGroup(data.id)
            }
        }
    }
    private var _groupSelected: Group? = null
    /**
     * Receives _groupSelected, which is null until a detail has loaded, plus the dialog so the
     * caller can dismiss it.
     */
    private var onGroupSelectListener: ((Group?, Dialog) -> Unit)? = null
    private var onCancelListener: (() -> Unit)? = null
    private var _iNavigation: IHomeNavigation? = null

    companion object {
        const val TAG = "StartOrderBottomFragment"
        fun newInstance(restaurantId: Long): StartOrderBottomFragment {
            val fragment = StartOrderBottomFragment()
            // The "id" key is read back in onCreate.
            fragment.arguments = bundleOf("id" to restaurantId)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when no arguments bundle is set.
        viewModel.restaurantId = arguments?.getLong("id")
        viewModel.getGroups()
    }

    /*** Trigger to be call when layout created* */
    override fun layoutLoader() {
        binding.listData.adapter = adapter
        binding.btnStartOrder.setOnClickListener {
            // requireDialog throws if the fragment is not currently backed by a dialog.
            onGroupSelectListener?.invoke(_groupSelected, requireDialog())
        }

        binding.sheetDescription.setOnClickListener {
            openContactBottomSheet()
        }

        binding.textGroup.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The watcher fires on every change, including setText calls made in code.
                if (!_isFilter) {
                    _isFilter = true
                } else s?.run {
                    viewModel.filterGroup(this.toString())
                }
            }
        })
    }

    /*** Observer switch when data be changed* */
    override fun observerVM() {
        viewModel.groupEvent.observe(viewLifecycleOwner, {
            when (it) {
                is GroupEvent.LoadDetailComplete -> {
                    _groupSelected = it.groupDetail
                    binding.btnStartOrder.isEnabled = true
                }
                else -> {
                }
            }
        })
        viewModel.isLoading.observe(viewLifecycleOwner, {
            // Only an explicit true counts as loading; false or null restores the idle state.
            if (it == true) {
                binding.progressBar.visible()
                binding.textGroup.isEnabled = false
                // This uses clickability rather than enabled state, so the enabled flag set by
                // group selection is left intact during loading.
                binding.btnStartOrder.isClickable = false
            } else {
                binding.progressBar.invisible()
                binding.textGroup.isEnabled = true
                binding.btnStartOrder.isClickable = true
            }
        })

        viewModel.groupDisplay.observe(viewLifecycleOwner, {
            adapter.submitList(it)
            // An empty filtered list hides the list view.
            binding.listData.setVisibility(it.isNotEmpty())
        })

        viewModel.emptyShowing.observe(viewLifecycleOwner, {
            when (it) {
                true -> binding.empty.smoothVisible()
                else -> binding.empty.smoothInVisible()
            }
        })

        viewModel.resultShowing.observe(viewLifecycleOwner, {
            binding.cardSearchResult.setVisibility(it)
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? IHomeNavigation)?.let {
            this._iNavigation = it
        }
    }

    override fun onDetach() {
        super.onDetach()
        this._iNavigation = null
    }

    override fun onCancel(dialog: DialogInterface) {
        // The caller's callback runs before the default cancel handling.
        onCancelListener?.invoke()
        super.onCancel(dialog)
    }

    /**
     * Returns this, so it can be chained after newInstance.
     */
    fun setOnGroupSelectListener(listener: (Group?, Dialog) -> Unit): StartOrderBottomFragment =
        apply {
            this.onGroupSelectListener = listener
        }

    fun setOnCancelListener(listener: () -> Unit): StartOrderBottomFragment = apply {
        this.onCancelListener = listener
    }

    private fun openContactBottomSheet() {
        // The restaurant id is passed on as is, and may be null.
        ContactOrderSheetFragment.newInstance(this.viewModel.restaurantId).apply {
            this.setCallbackListener({
                this@StartOrderBottomFragment.showSnackBar(
                    this@StartOrderBottomFragment.binding.container,
                    R.string.message_contact_order_success
                )
            })
        }.let { it.show(childFragmentManager, it.tag) }
    }

    /**
     * The mixed color is applied to the progress bar tint and also returned as the result.
     */
    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? =
        requireContext().mixColor(templateColor, groupColor).apply {
            binding.progressBar.progressBackgroundTint(this)
        }

}
