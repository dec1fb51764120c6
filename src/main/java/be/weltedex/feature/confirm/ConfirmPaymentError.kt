/*
 * Shows a layout as a full-screen dialog with no title bar and a transparent window background,
 * with a fake status bar sized to the real status bar height. Callers chain setOnTapActionListener
 * after newInstance, and the stored callback receives the dialog when the action button is tapped.
 * layoutColorChange mixes the template and group colors and tints the fake status bar and
 * background view, leaving the views alone when binding is null.
 */
package be.weltedex.feature.confirm

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

import be.weltedex.R
import be.weltedex.base.BaseDialogFragment
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.databinding.FragmentConfirmErrorBinding
import be.weltedex.template.utils.mixColor

import com.blankj.utilcode.util.BarUtils

class ConfirmPaymentError : BaseDialogFragment(R.layout.fragment_confirm_error) {
    private var binding: FragmentConfirmErrorBinding? = null
    /**
     * Set only through setOnTapActionListener, and null until then, so taps before it is set do
     * nothing.
     */
    private var onTapActionListener: ((dialog: Dialog) -> Unit)? = null

    companion object {
        fun newInstance(): ConfirmPaymentError {
            return ConfirmPaymentError()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // onStart sets the same full-screen size again once the dialog has started, so the window
        // is sized at both points.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentConfirmErrorBinding.bind(view).apply {
            setupFakeStatusBar(fakeStatusBar)
            btnAction.setOnClickListener {
                // requireDialog throws if the fragment has no dialog, so the callback always gets
                // a non-null dialog it can act on.
                onTapActionListener?.invoke(requireDialog())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    private fun setupFakeStatusBar(fakeStatusBarView: View) {
        val layoutParams = fakeStatusBarView.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The existing layoutParams object is changed in place, without calling setLayoutParams,
        // and BarUtils supplies the status bar height in pixels.
        layoutParams.height = BarUtils.getStatusBarHeight()
    }

    /**
     * Returns this so the call can be chained directly after newInstance.
     */
    fun setOnTapActionListener(callBack: (dialog: Dialog) -> Unit): ConfirmPaymentError {
        onTapActionListener = callBack
        return this
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? {
        val colorPrimary = requireContext().mixColor(templateColor, groupColor)
        // binding is null before onViewCreated and after onDestroy, and then only the mixed color
        // is returned.
        binding?.apply {
            fakeStatusBar.backgroundTint(colorPrimary)
            viewBg.backgroundTint(colorPrimary)
        }
        return colorPrimary
    }
}
