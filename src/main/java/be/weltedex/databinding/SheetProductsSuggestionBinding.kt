/*
 * Binds the suggestion sheet's layout: bind takes an inflated root, casts it to a LinearLayout and
 * finds the product list and the next and cancel buttons by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class SheetProductsSuggestionBinding private constructor(
    private val rootView: LinearLayout,
    val listProducts: LinearLayout,
    val btnNext: Button,
    val btnCancel: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_products_suggestion, parent, attach))

        /**
         * listProducts is a plain LinearLayout, not a recycled list: the suggestion sheet adds one
         * row view per product to it itself.
         */
        fun bind(view: View) = SheetProductsSuggestionBinding(
            view as LinearLayout, view.findViewById(R.id.listProducts), view.findViewById(R.id.btnNext), view.findViewById(R.id.btnCancel)
        )
    }
}
