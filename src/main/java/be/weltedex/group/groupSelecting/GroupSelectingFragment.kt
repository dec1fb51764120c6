/*
 * Lists the group app's restaurants in a plain text list. A tap hands the restaurant to
 * GroupSelectingVM.choose. The screen then waits for the VM's chosen flag and navigates home once
 * it turns true.
 */
package be.weltedex.group.groupSelecting

import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import be.weltedex.R
import be.weltedex.base.BaseBindingFragment
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.databinding.FragmentGroupSelectingBinding
import be.weltedex.template.utils.mixColor

/** The group app's restaurants; the one chosen becomes the app's restaurant and home opens. */
class GroupSelectingFragment : BaseBindingFragment<FragmentGroupSelectingBinding>(R.layout.fragment_group_selecting) {
    companion object {
        /** [type]: 1 the first choice, 2 a change of restaurant. */
        fun withArguments(type: Int) = bundleOf("type" to type)
    }

    override val binding by viewBinding(FragmentGroupSelectingBinding::bind)
    private val viewModel by viewModels<GroupSelectingVM>()

    override fun initViews() {
        viewModel.restaurants.observe(viewLifecycleOwner) { restaurants ->
            binding.groupRestaurantList.adapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, restaurants.map { it.name })
            // The listener captures this emission's list, so position indexes the same list the
            // adapter was built from; each new list replaces both.
            binding.groupRestaurantList.setOnItemClickListener { _, _, position, _ -> viewModel.choose(restaurants[position]) }
        }
        // chosen only turns true after choose has stored the restaurant, so home opens with it
        // saved.
        viewModel.chosen.observe(viewLifecycleOwner) { if (it) navigate(R.id.goHome) }
    }

    /**
     * The group colour wins when both are set, e.g. template red and group blue gives blue.
     */
    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? =
        requireContext().mixColor(templateColor, groupColor)
}
