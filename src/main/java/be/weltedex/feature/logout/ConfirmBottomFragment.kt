/*
 * A bottom-sheet confirmation that reports its result from onDismiss, once, rather than from the
 * buttons. Accept sets confirmed before dismissing. Cancel, back or a tap outside all dismiss with
 * confirmed still false. The caller sets the listener through setOnClickListener before showing
 * the sheet.
 */
package be.weltedex.feature.logout

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import be.weltedex.R
import be.weltedex.databinding.FragmentConfirmBottomBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks to confirm: the title and accept label come from the arguments "confirm.title" and
 * "confirm.accept_button_title"; once closed the listener hears true (accepted) or false.
 */
class ConfirmBottomFragment : BottomSheetDialogFragment() {
    private var listener: ((Boolean) -> Unit)? = null
    private var confirmed = false

    /**
     * Returns the fragment itself, so the call can be chained with creating it.
     */
    fun setOnClickListener(listener: (confirmed: Boolean) -> Unit) = apply { this.listener = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_confirm_bottom, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentConfirmBottomBinding.bind(view)
        binding.textTitle.text = arguments?.getString("confirm.title")
        binding.btnAccept.text = arguments?.getString("confirm.accept_button_title")
        binding.btnAccept.setOnClickListener {
            // Must be set before dismiss, because onDismiss reads it to decide the result.
            confirmed = true
            dismiss()
        }
        binding.btnCancel.setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.invoke(confirmed)
        // Cleared after the first report, so a later dismiss reports nothing.
        listener = null
    }
}
