/*
 * Gives typed access to the fragment_confirm_bottom layout: a title text plus accept and cancel
 * buttons under a LinearLayout root. inflate builds the view tree and passes it to bind, which
 * finds each child once by id.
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

class FragmentConfirmBottomBinding private constructor(
    private val rootView: LinearLayout,
    val textTitle: TextView,
    val btnAccept: Button,
    val btnCancel: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_confirm_bottom, parent, attach))

        /**
         * The cast throws ClassCastException unless the given view is a LinearLayout.
         */
        fun bind(view: View) = FragmentConfirmBottomBinding(
            view as LinearLayout, view.findViewById(R.id.textTitle), view.findViewById(R.id.btnAccept), view.findViewById(R.id.btnCancel)
        )
    }
}
