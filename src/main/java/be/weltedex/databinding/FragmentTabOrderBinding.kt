/*
 * Gives typed access to the fragment_tab_order layout: a ScrollView root with a back button,
 * previous and next day buttons with textDay, previous and next page buttons with the
 * listTimeSlots GridLayout, a no-slot text, a RadioGroup of payment methods, an order note field,
 * the total text and the place-order button. inflate builds the tree, and bind resolves all twelve
 * children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class FragmentTabOrderBinding private constructor(
    private val rootView: ScrollView,
    val btnBack: Button,
    val btnPreviousDay: Button,
    val textDay: TextView,
    val btnNextDay: Button,
    val btnPreviousPage: Button,
    val listTimeSlots: GridLayout,
    val btnNextPage: Button,
    val textNoTimeSlot: TextView,
    val listPaymentMethods: RadioGroup,
    val textFieldOrderNote: EditText,
    val textOrderTotal: TextView,
    val btnPlaceOrder: Button
) : ViewBinding {
    override fun getRoot(): ScrollView = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_tab_order, parent, attach))

        /**
         * Six of the children are Buttons, so their order must match the constructor or a click
         * listener set on a field would land on the wrong button.
         */
        fun bind(view: View) = FragmentTabOrderBinding(
            view as ScrollView, view.findViewById(R.id.btnBack), view.findViewById(R.id.btnPreviousDay),
            view.findViewById(R.id.textDay), view.findViewById(R.id.btnNextDay), view.findViewById(R.id.btnPreviousPage),
            view.findViewById(R.id.listTimeSlots), view.findViewById(R.id.btnNextPage), view.findViewById(R.id.textNoTimeSlot),
            view.findViewById(R.id.listPaymentMethods), view.findViewById(R.id.textFieldOrderNote),
            view.findViewById(R.id.textOrderTotal), view.findViewById(R.id.btnPlaceOrder)
        )
    }
}
