/*
 * Gives typed access to the fragment_confirm_success layout: a LinearLayout root holding an inner
 * container, back and action buttons, title and description texts, fakeStatusBar and progressBar2.
 * inflate creates the views, and bind looks each one up by id a single time.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class FragmentConfirmSuccessBinding private constructor(
    private val rootView: LinearLayout,
    val fakeStatusBar: View,
    val container: LinearLayout,
    val btnBack: Button,
    val title: TextView,
    val description: TextView,
    val btnAction: Button,
    val progressBar2: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With attach true and a non-null parent, LayoutInflater returns the parent rather than
         * the new layout, so bind then casts and searches the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_confirm_success, parent, attach))

        fun bind(view: View) = FragmentConfirmSuccessBinding(
            view as LinearLayout, view.findViewById(R.id.fakeStatusBar), view.findViewById(R.id.container),
            view.findViewById(R.id.btnBack), view.findViewById(R.id.title), view.findViewById(R.id.description),
            view.findViewById(R.id.btnAction), view.findViewById(R.id.progressBar2)
        )
    }
}
