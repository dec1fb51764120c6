/*
 * Hosts the cart tab and shares HomeTabCartVM with the activity's other screens, because the view
 * model's owner is the activity and its factory is the app's. The tab index from the view model
 * picks the child screen. The message, orderPlaced and paymentLink events become toasts or an
 * ACTION_VIEW intent for the link.
 */
package be.weltedex.feature.home.tabCart

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import be.weltedex.R
import be.weltedex.base.appViewModelFactory
import be.weltedex.feature.home.tabCart.manager.HomeTabCartVM
import be.weltedex.feature.home.tabCart.tab.order.TabOrderFragment
import be.weltedex.feature.home.tabCart.tab.products.TabOneShopBagFragment

/**
 * The home cart tab: the products (HomeTabCartVM.tabCart 0) or the order step (1); shows the cart's
 * messages and opens the payment link of an online order.
 */
class TabCartFragment : Fragment(R.layout.fragment_tab_cart) {
    private val viewModel by viewModels<HomeTabCartVM>(ownerProducer = { requireActivity() })

    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Switched at once, so the screen left sees no later state.
        viewModel.tabCart.observe(viewLifecycleOwner) { tab ->
            val shown = childFragmentManager.findFragmentById(R.id.tabCartContainer)
            // A replace happens only when the shown child has the wrong type, so a repeated value
            // or a restored container keeps the existing screen. Any tab other than 1 shows the
            // products.
            if (tab == 1 && shown !is TabOrderFragment || tab != 1 && shown !is TabOneShopBagFragment) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.tabCartContainer, if (tab == 1) TabOrderFragment() else TabOneShopBagFragment.newInstance())
                    .commitNow()
            }
        }
        viewModel.message.observe(viewLifecycleOwner) {
            if (it != null) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                // The message is cleared once shown, so the same text isn't toasted again when the
                // LiveData redelivers its value to a new observer.
                viewModel.message.value = null
            }
        }
        viewModel.orderPlaced.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.cart_order_success, Toast.LENGTH_LONG).show()
        }
        viewModel.paymentLink.observe(viewLifecycleOwner) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
