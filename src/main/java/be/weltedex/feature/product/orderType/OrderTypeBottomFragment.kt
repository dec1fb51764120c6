/*
 * Lets the user pick how to receive the order. The caller configures it through chained setters
 * before showing it, because onCreateView reads those fields when it builds the view. A button tap
 * closes the sheet, then reports the chosen PickUpOptionsType. Back or a tap outside reports the
 * cancel listener instead.
 */
package be.weltedex.feature.product.orderType

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import be.weltedex.R
import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHour
import be.weltedex.databinding.SheetOrderTypeBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** How to receive the order: delivery, take away or a group order (when the restaurant takes them), with its opening hours. */
class OrderTypeBottomFragment : BottomSheetDialogFragment() {
    private var openHours: List<WorkSpaceOpeningHour>? = null
    private var groupEnabled = false
    private var onSelect: ((PickUpOptionsType) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    companion object {
        fun newInstance() = OrderTypeBottomFragment()
    }

    fun setOpenHours(hours: List<WorkSpaceOpeningHour>?) = apply { openHours = hours }

    fun isGroupOpeningEnable(enable: Boolean) = apply { groupEnabled = enable }

    fun setOnSelectDeliveryListener(listener: (PickUpOptionsType) -> Unit) = apply { onSelect = listener }

    fun setOnCancelListener(listener: () -> Unit) = apply { onCancel = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SheetOrderTypeBinding.inflate(inflater, container).apply {
            // Each hour becomes one line of day, start and end. With null hours the text is null.
            txtOpenHours.text = openHours?.joinToString("\n") {
                getString(R.string.format_opening_hour, it.dayOfWeek, it.startTime, it.endTime)
            }
            // The group button stays disabled unless isGroupOpeningEnable(true) was called.
            btnGroupOrder.isEnabled = groupEnabled
            btnDelivery.setOnClickListener { select(PickUpOptionsType.Delivery) }
            btnTakeAway.setOnClickListener { select(PickUpOptionsType.TakeAway) }
            btnGroupOrder.setOnClickListener { select(PickUpOptionsType.GroupOrder) }
        }.root

    private fun select(type: PickUpOptionsType) {
        // dismiss does not call onCancel, so a selection never also reports a cancel.
        dismiss()
        onSelect?.invoke(type)
    }

    /**
     * Runs only when the dialog is cancelled by back or a tap outside, not when select dismisses
     * it.
     */
    override fun onCancel(dialog: DialogInterface) {
        onCancel?.invoke()
        super.onCancel(dialog)
    }
}
