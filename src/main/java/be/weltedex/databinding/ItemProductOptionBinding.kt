/*
 * Gives typed access to the item_product_option layout: the optionName and optionError texts and
 * the optionItems LinearLayout, under a LinearLayout root. inflate builds it, and bind looks up
 * the three children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class ItemProductOptionBinding private constructor(
    private val rootView: LinearLayout,
    val optionName: TextView,
    val optionError: TextView,
    val optionItems: LinearLayout
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_product_option, parent, attach))

        /**
         * optionName and optionError are both TextViews, so swapping them here would still
         * compile.
         */
        fun bind(view: View) = ItemProductOptionBinding(
            view as LinearLayout, view.findViewById(R.id.optionName), view.findViewById(R.id.optionError),
            view.findViewById(R.id.optionItems)
        )
    }
}
