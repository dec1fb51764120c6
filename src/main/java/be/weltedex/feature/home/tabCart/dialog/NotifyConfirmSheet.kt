package be.weltedex.feature.home.tabCart.dialog

import be.weltedex.R
import be.weltedex.base.BaseBottomSheetFragment
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.databinding.SheetNotifyConfirmBinding
import be.weltedex.template.utils.mixColor

/** A notice with a confirm button; the button runs the submit listener, then closes the sheet. */
class NotifyConfirmSheet : BaseBottomSheetFragment(R.layout.sheet_notify_confirm) {
    override val binding by viewBinding(SheetNotifyConfirmBinding::bind)
    private var content = ""
    private var onSubmit: (NotifyConfirmSheet) -> Unit = {}

    fun setContentDisplay(text: String) = apply { content = text }

    fun setOnSubmitListener(listener: (NotifyConfirmSheet) -> Unit) = apply { onSubmit = listener }

    override fun layoutLoader() {
        binding.txtContent.text = content
        binding.btnSubmit.setOnClickListener {
            onSubmit(this)
            dismiss()
        }
    }

    override fun observerVM() {}

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?) =
        requireContext().mixColor(templateColor, groupColor)?.also { binding.btnSubmit.backgroundTint(it) }
}
