/*
 * Gives typed access to one item_product entry: the productPhoto and productLike images with name,
 * labels and price texts, all under a LinearLayout root. inflate builds the entry, and bind finds
 * its five children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class ItemProductBinding private constructor(
    private val rootView: LinearLayout,
    val productPhoto: ImageView,
    val productName: TextView,
    val productLabels: TextView,
    val productPrice: TextView,
    val productLike: ImageView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_product, parent, attach))

        /**
         * productName, productLabels and productPrice are all TextViews, so their order must match
         * the constructor.
         */
        fun bind(view: View) = ItemProductBinding(
            view as LinearLayout, view.findViewById(R.id.productPhoto), view.findViewById(R.id.productName),
            view.findViewById(R.id.productLabels), view.findViewById(R.id.productPrice), view.findViewById(R.id.productLike)
        )
    }
}
