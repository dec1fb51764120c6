/*
 * Gives typed access to the sheet_msg_add_product_to_cart layout: title and content texts with an
 * action button and a clear-cart button, under a LinearLayout root. inflate builds it, and bind
 * finds the four children by id.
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

class SheetMsgAddProductToCartBinding private constructor(
    private val rootView: LinearLayout,
    val txtTitle: TextView,
    val txtContent: TextView,
    val btnAction: Button,
    val btnClearCart: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With attach true and a non-null parent, the inflater returns the parent, which bind then
         * casts and searches.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_msg_add_product_to_cart, parent, attach))

        fun bind(view: View) = SheetMsgAddProductToCartBinding(view as LinearLayout, view.findViewById(R.id.txtTitle), view.findViewById(R.id.txtContent), view.findViewById(R.id.btnAction), view.findViewById(R.id.btnClearCart))
    }
}
