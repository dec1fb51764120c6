/*
 * Gives typed access to the fragment_home layout: a LinearLayout root with the homeSearchAddress
 * button, the homeTabContainer FrameLayout and homeBottomNav, a material BottomNavigationView.
 * inflate builds the tree, and bind resolves the three children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import be.weltedex.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class FragmentHomeBinding private constructor(
    private val rootView: LinearLayout,
    val homeSearchAddress: Button,
    val homeTabContainer: FrameLayout,
    val homeBottomNav: BottomNavigationView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * By default inflate uses no parent and does not attach, so the caller decides where the
         * returned root goes.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_home, parent, attach))

        fun bind(view: View) = FragmentHomeBinding(
            view as LinearLayout, view.findViewById(R.id.homeSearchAddress), view.findViewById(R.id.homeTabContainer), view.findViewById(R.id.homeBottomNav)
        )
    }
}
