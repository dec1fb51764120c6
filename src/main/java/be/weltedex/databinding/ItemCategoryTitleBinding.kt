/*
 * Wraps the item_category_title layout, whose root is a single TextView, so the binding holds only
 * the root and looks nothing up by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class ItemCategoryTitleBinding private constructor(
    private val rootView: TextView
) : ViewBinding {
    override fun getRoot(): TextView = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_category_title, parent, attach))

        /**
         * Any view that is not a TextView makes the cast throw.
         */
        fun bind(view: View) = ItemCategoryTitleBinding(view as TextView)
    }
}
