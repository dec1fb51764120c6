/*
 * Gives typed access to the fragment_splash layout: a FrameLayout root holding the splashMessage
 * text and splashProgressBarLoading. inflate builds the tree, and bind looks both children up by
 * id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class FragmentSplashBinding private constructor(
    private val rootView: FrameLayout,
    val splashMessage: TextView,
    val splashProgressBarLoading: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_splash, parent, attach))

        /**
         * Casting the root to FrameLayout throws ClassCastException if the layout root has another
         * type.
         */
        fun bind(view: View) = FragmentSplashBinding(
            view as FrameLayout,
            view.findViewById(R.id.splashMessage),
            view.findViewById(R.id.splashProgressBarLoading)
        )
    }
}
