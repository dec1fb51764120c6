/*
 * Binds the notice sheet's layout: inflate inflates it and hands the root to bind, which looks up
 * the text and the submit button by id and keeps them with the root.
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

class SheetNotifyConfirmBinding private constructor(
    private val rootView: LinearLayout,
    val txtContent: TextView,
    val btnSubmit: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.sheet_notify_confirm, parent, attach))

        /**
         * The root must be a LinearLayout, or the cast throws.
         */
        fun bind(view: View) = SheetNotifyConfirmBinding(view as LinearLayout, view.findViewById(R.id.txtContent), view.findViewById(R.id.btnSubmit))
    }
}
