/*
 * Binds the order-type sheet's layout: inflate inflates it into parent, attaching it only when
 * attach is true. bind collects the opening-hours text and the delivery, take-away and group-order
 * buttons from the LinearLayout root, so a caller sets each button's listener through the returned
 * binding.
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

class SheetOrderTypeBinding private constructor(
    private val rootView: LinearLayout,
    val txtOpenHours: TextView,
    val btnDelivery: Button,
    val btnTakeAway: Button,
    val btnGroupOrder: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_order_type, parent, attach))

        fun bind(view: View) = SheetOrderTypeBinding(view as LinearLayout, view.findViewById(R.id.txtOpenHours), view.findViewById(R.id.btnDelivery), view.findViewById(R.id.btnTakeAway), view.findViewById(R.id.btnGroupOrder))
    }
}
