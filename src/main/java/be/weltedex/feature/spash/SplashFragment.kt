/*
 * Shows the splash layout while SplashVM picks the start destination. It observes the VM's state
 * through SplashStateObserver, then starts the VM with the launching intent's data.
 */
package be.weltedex.feature.spash

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import be.weltedex.R
import be.weltedex.base.appViewModelFactory
import be.weltedex.databinding.FragmentSplashBinding

/** The first screen: shows loading while [SplashVM] decides where the app starts. */
class SplashFragment : Fragment(R.layout.fragment_splash) {
    lateinit var binding: FragmentSplashBinding
    val viewModel by viewModels<SplashVM>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
        viewModel.state.observe(viewLifecycleOwner, SplashStateObserver(this))
        // SplashVM.start returns once it holds a state, so a recreated view reuses the earlier
        // decision.
        viewModel.start(requireActivity().intent?.data)
    }

    fun triggerDeepLink(action: UnauthorizedDeepLinkAction) = action.run(this)

    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()
}
