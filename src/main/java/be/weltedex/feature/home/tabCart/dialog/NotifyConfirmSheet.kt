/*
 * A one-button bottom sheet, set up by chaining setContentDisplay and setOnSubmitListener before
 * it is shown. onCreateView copies the text into the view and passes each click to the listener
 * along with the sheet itself.
 */
package be.weltedex.feature.home.tabCart.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import be.weltedex.databinding.SheetNotifyConfirmBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A notice with one button; the submit listener decides what follows (and dismisses the sheet). */
class NotifyConfirmSheet : BottomSheetDialogFragment() {
    /**
     * Both values live only in fields, not in arguments. They must be set before the view is
     * created, and a recreated sheet has empty text and no listener.
     */
    private var content = ""
    private var onSubmit: ((NotifyConfirmSheet) -> Unit)? = null

    fun setContentDisplay(text: String) = apply { content = text }

    fun setOnSubmitListener(listener: (NotifyConfirmSheet) -> Unit) = apply { onSubmit = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SheetNotifyConfirmBinding.inflate(inflater, container).apply {
            txtContent.text = content
            btnSubmit.setOnClickListener { onSubmit?.invoke(this@NotifyConfirmSheet) }
        }.root
}
