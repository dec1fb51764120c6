/*
 * Gives typed access to the sheet_confirm_delivery layout: a txtAddress text with change-address
 * and confirm buttons, under a LinearLayout root. inflate builds it, and bind finds the three
 * children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class SheetConfirmDeliveryBinding private constructor(
    private val rootView: LinearLayout,
    val txtAddress: TextView,
    val btnChangeAddress: Button,
    val btnConfirm: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_confirm_delivery, parent, attach))

        /**
         * btnChangeAddress and btnConfirm share the Button type, so their order must match the
         * constructor.
         */
        fun bind(view: View) = SheetConfirmDeliveryBinding(view as LinearLayout, view.findViewById(R.id.txtAddress), view.findViewById(R.id.btnChangeAddress), view.findViewById(R.id.btnConfirm))
    }
}
