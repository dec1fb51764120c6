package be.weltedex.feature.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import be.weltedex.App
import be.weltedex.R
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.databinding.FragmentHomeBinding
import be.weltedex.feature.home.tabCart.TabCartFragment
import be.weltedex.feature.home.tabLoyalty.loyaltyDetail.LoyaltyDetail
import be.weltedex.feature.homeHistory.HomeHistoryFragment
import be.weltedex.feature.homeSearch.HomeSearchFragment
import be.weltedex.feature.product.ProductsFragment
import be.weltedex.ui.MainActivity
import kotlinx.coroutines.launch

/** The home shell: the address search, and a bottom navigation over the menu, cart, loyalty and history tabs. */
class HomeFragment : Fragment(R.layout.fragment_home) {
    private val binding by viewBinding(FragmentHomeBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.homeBottomNav.setOnItemSelectedListener {
            val main = requireActivity() as MainActivity
            // The history is the signed-in user's: signed out, the login screen opens instead.
            if (it.itemId == R.id.tabHistory && !main.viewModel.isLogin) {
                main.openLoginScreen(2)
                return@setOnItemSelectedListener false
            }
            childFragmentManager.beginTransaction().replace(R.id.homeTabContainer, tabScreen(it.itemId)).commit()
            true
        }
        binding.homeSearchAddress.setOnClickListener { navigate(R.id.homeSearchFragment, args = HomeSearchFragment.withArguments()) }
        // The address chosen in the search becomes the selected location; the button shows the one stored.
        val repository = (requireContext().applicationContext as App).repository
        setFragmentResultListener("search_location_key") { _, result ->
            result.getParcelable<PlaceAutocomplete>("place_address")?.let { lifecycleScope.launch { repository.saveSelectedLocation(it) } }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repository.getCurrentLocation().collect { place -> place?.fullText?.let { binding.homeSearchAddress.text = it } }
        }
        if (savedInstanceState == null) selectTab(R.id.tabMenu)
    }

    /** Shows the tab of the menu item [itemId]. */
    fun selectTab(itemId: Int) {
        binding.homeBottomNav.selectedItemId = itemId
    }

    /** The screen of a tab. */
    private fun tabScreen(itemId: Int): Fragment = when (itemId) {
        R.id.tabMenu -> ProductsFragment()
        R.id.tabLoyalty -> LoyaltyDetail.newInstance(isTemplate = true)
        R.id.tabCart -> TabCartFragment()
        R.id.tabHistory -> HomeHistoryFragment()
        else -> Fragment()
    }
}
