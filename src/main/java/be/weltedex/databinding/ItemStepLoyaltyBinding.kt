/*
 * Wraps the item_step_loyalty layout: a FrameLayout root with one step TextView. inflate creates
 * the view, and bind finds step by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class ItemStepLoyaltyBinding private constructor(
    private val rootView: FrameLayout,
    val step: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.item_step_loyalty, parent, attach))

        /**
         * The root must be a FrameLayout or the cast throws ClassCastException.
         */
        fun bind(view: View) = ItemStepLoyaltyBinding(view as FrameLayout, view.findViewById(R.id.step))
    }
}
