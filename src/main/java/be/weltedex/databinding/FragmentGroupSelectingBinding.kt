/*
 * Wraps the fragment_group_selecting layout, whose root is itself the ListView, so no child lookup
 * is needed.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

/**
 * groupRestaurantList is both the only field and the root returned by getRoot.
 */
class FragmentGroupSelectingBinding private constructor(val groupRestaurantList: ListView) : ViewBinding {
    override fun getRoot(): ListView = groupRestaurantList

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_group_selecting, parent, attach))

        fun bind(view: View) = FragmentGroupSelectingBinding(view as ListView)
    }
}
