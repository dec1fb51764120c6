/*
 * Gives typed access to one item_cart row: a name text, minus and plus buttons with a quantity
 * text, a price text, a remove button and the listOptions LinearLayout, all under a LinearLayout
 * root. inflate builds a row, and bind finds its seven children by id.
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

class ItemCartBinding private constructor(
    private val rootView: LinearLayout,
    val textName: TextView,
    val btnMinus: Button,
    val textQuantity: TextView,
    val btnPlus: Button,
    val textPrice: TextView,
    val btnRemove: Button,
    val listOptions: LinearLayout
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_cart, parent, attach))

        /**
         * bind accepts an already inflated row, so it can wrap an existing view without inflating
         * a new one.
         */
        fun bind(view: View) = ItemCartBinding(
            view as LinearLayout, view.findViewById(R.id.textName), view.findViewById(R.id.btnMinus),
            view.findViewById(R.id.textQuantity), view.findViewById(R.id.btnPlus), view.findViewById(R.id.textPrice),
            view.findViewById(R.id.btnRemove), view.findViewById(R.id.listOptions)
        )
    }
}
