/*
 * Lists HomeHistoryVM's history rows and reacts to its reorder message. Only each row's restaurant
 * goes to the adapter; a tap uses the row's position to take the matching order from the same
 * history list. A null message means the cart was filled, so the parent HomeFragment switches to
 * the Cart tab; any other message is shown as a toast.
 */
package be.weltedex.feature.homeHistory

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import be.weltedex.R
import be.weltedex.base.appViewModelFactory
import be.weltedex.data.model.response.RestaurantType
import be.weltedex.feature.categoryDetail.CategoryDetailAdapter
import be.weltedex.feature.home.HomeFragment

/** The home History tab: the restaurants ordered from, newest first; a tap orders a restaurant's latest order again, into the Cart tab. */
class HomeHistoryFragment : Fragment(R.layout.fragment_home_history) {
    val viewModel by viewModels<HomeHistoryVM>()

    /**
     * The view model is built by the app's factory, which supplies HomeHistoryVM's constructor
     * arguments.
     */
    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The position matches history.value because the adapter's list is mapped from that list
        // in the same order.
        val adapter = CategoryDetailAdapter(RestaurantType.HISTORY) { _, position -> viewModel.reOrder(viewModel.history.value!![position].second) }
        view.findViewById<RecyclerView>(R.id.listHistory).adapter = adapter
        viewModel.history.observe(viewLifecycleOwner) { rows -> adapter.submitList(rows.map { it.first }) }
        // This fragment must sit inside a HomeFragment, because a null message casts
        // parentFragment to it.
        viewModel.message.observe(viewLifecycleOwner) { message ->
            if (message == null) (parentFragment as HomeFragment).selectTab(R.id.tabCart)
            else Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
        // Runs each time the view is created, so returning to the tab reloads the history.
        viewModel.loadHistory()
    }
}
