/*
 * Gives typed access to the fragment_confirm_error layout, whose FrameLayout root holds
 * fakeStatusBar, viewBg, a title, a description and btnAction. inflate builds the tree from the
 * layout and passes its root to bind, which resolves every child once by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class FragmentConfirmErrorBinding private constructor(
    private val rootView: FrameLayout,
    val fakeStatusBar: View,
    val btnAction: Button,
    val viewBg: View,
    val title: TextView,
    val description: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_confirm_error, parent, attach))

        /**
         * The arguments follow the constructor's order; because title and description are both
         * TextViews, swapping them would still compile but fill the wrong fields.
         */
        fun bind(view: View) = FragmentConfirmErrorBinding(
            view as FrameLayout, view.findViewById(R.id.fakeStatusBar), view.findViewById(R.id.btnAction),
            view.findViewById(R.id.viewBg), view.findViewById(R.id.title), view.findViewById(R.id.description)
        )
    }
}
