/*
 * Shows a failure screen from three argument strings, which withArguments packs under the keys
 * that initViews reads back. Its one button goes to login. The colour mixed from the template and
 * group tints both the fake status bar and the background.
 */
package be.weltedex.feature.confirm

import androidx.core.os.bundleOf
import be.weltedex.R
import be.weltedex.base.BaseBindingFragment
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.databinding.FragmentConfirmErrorBinding
import be.weltedex.template.utils.mixColor

/** A failure told full screen: its title, description and an action that returns to login. */
class ConfirmErrorFragment : BaseBindingFragment<FragmentConfirmErrorBinding>(R.layout.fragment_confirm_error) {
    companion object {
        /**
         * Callers set this bundle as the fragment's arguments. The keys must match the getString
         * calls in initViews, and requireArguments throws when no arguments were set.
         */
        fun withArguments(title: String, desc: String, action: String) =
            bundleOf("title" to title, "description" to desc, "action" to action)
    }

    override val binding by viewBinding(FragmentConfirmErrorBinding::bind)

    override fun initViews() {
        val args = requireArguments()
        binding.apply {
            setupFakeStatusBar(fakeStatusBar)
            title.text = args.getString("title")
            description.text = args.getString("description")
            btnAction.text = args.getString("action")
            btnAction.setOnClickListener {
                navigate(R.id.loginFragment, popUp = R.id.confirmErrorFragment, inclusive = true)
            }
        }
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? =
        requireContext().mixColor(templateColor, groupColor)?.also {
            binding.fakeStatusBar.backgroundTint(it)
            binding.viewBg.backgroundTint(it)
        }
}
