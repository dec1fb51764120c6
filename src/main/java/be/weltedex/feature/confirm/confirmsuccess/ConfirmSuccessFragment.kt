/*
 * Shows a success screen whose title, description, button label and button behavior come from the
 * bundle built by withArguments. getDataFromBundle copies the arguments into fields, and initViews
 * fills the views from them and wires the action button by actionType. Ready logs in through
 * ConfirmSuccessVM with the stored token, ChangePassword goes to the login screen and removes this
 * one, and any other type pops back. LiveData from the view model drive navigation home or to
 * group selection, the button's loading state and the primary color tint, which layoutColorChange
 * also applies.
 */
package be.weltedex.feature.confirm.confirmsuccess

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import be.weltedex.R
import be.weltedex.base.BaseBindingFragment
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.invisible
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.popBackStack
import be.weltedex.coreSDK.extensions.setInvisibility
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.databinding.FragmentConfirmSuccessBinding
import be.weltedex.group.groupSelecting.GroupSelectingFragment
import be.weltedex.template.utils.mixColor

import com.blankj.utilcode.util.LogUtils

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ConfirmSuccessFragment : BaseBindingFragment<FragmentConfirmSuccessBinding>(R.layout.fragment_confirm_success) {

    companion object {
        /**
         * Builds the argument bundle read back in [getDataFromBundle].
         */
        @JvmStatic
        fun withArguments(
            title: String? = null,
            desc: String,
            action: String? = null,
            actionType: ConfirmSuccessAction = ConfirmSuccessAction.None,
            token: String? = null,
        ) = bundleOf(
            "title" to title,
            "description" to desc,
            "action" to action,
            "action.type" to actionType,
            "token" to token
        )
    }

    /**
     * These fields are filled from arguments in getDataFromBundle, and all of them stay null when
     * the fragment has no arguments.
     */
    private var title: String? = null
    private var description: String? = null
    private var action: String? = null
    private var actionType: ConfirmSuccessAction? = null
    private var token: String? = null
    override val binding by viewBinding(FragmentConfirmSuccessBinding::bind)
    private val viewModel by viewModels<ConfirmSuccessVM>()

    override fun getDataFromBundle() {
        super.getDataFromBundle()
        arguments?.let {
            title = it.getString("title")
            description = it.getString("description")
            action = it.getString("action")
            actionType = it.get("action.type") as ConfirmSuccessAction
            token = it.getString("token")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            setupFakeStatusBar(fakeStatusBar)
        }
    }

    override fun initViews() {
        // The observers are registered inside a coroutine that starts once the lifecycle reaches
        // resumed, and they are bound to viewLifecycleOwner so they stop with the view.
        lifecycleScope.launchWhenResumed {
            viewModel.loginSuccess.observe(viewLifecycleOwner) {
                // Only a true value navigates home, and false is ignored.
                if (it) this@ConfirmSuccessFragment.navigate(R.id.goHome)
            }
            viewModel.selectGroup.observe(viewLifecycleOwner) { selectedGroup ->
                if (selectedGroup == true) {
                    this@ConfirmSuccessFragment.navigate(
                        R.id.homeChangeTemplate,
                        args = GroupSelectingFragment.withArguments(2),
                    )
                }
            }
            viewModel.state.observe(viewLifecycleOwner) {
                if (it.loading) {
                    // While loading, the label is swapped for text_empty so that only the progress
                    // bar shows, and afterwards the action text from the arguments is put back.
                    binding.btnAction.setText(R.string.text_empty)
                    binding.progressBar2.visible()
                } else {
                    binding.btnAction.text = action
                    binding.progressBar2.invisible()
                }
                // A null primaryColor leaves the current tint unchanged.
                it.primaryColor?.let { primaryColor ->
                    binding.fakeStatusBar.backgroundTint(primaryColor)
                    binding.container.backgroundTint(primaryColor)
                }
            }
        }

        showMessagesOf(viewModel)
        binding.btnBack.setOnClickListener {
            popBackStack()
        }
        binding.apply {
            // Null arguments are shown as empty strings.
            title.text = this@ConfirmSuccessFragment.title ?: ""
            description.text = this@ConfirmSuccessFragment.description ?: ""
            btnAction.text = this@ConfirmSuccessFragment.action ?: ""
            btnAction.setVisibility(this@ConfirmSuccessFragment.action != null)
            btnBack.setInvisibility(actionType == ConfirmSuccessAction.Ready)

            // This when runs after the two visibility calls above and sets both buttons again, so
            // its result is what shows. For ChangePassword and Ready the back button is hidden and
            // the action button shown, and for every other type, including null, it is the
            // reverse.
            when (actionType) {
                ConfirmSuccessAction.ChangePassword,
                ConfirmSuccessAction.Ready,
                -> {
                    this.btnBack.visibility = View.INVISIBLE
                    this.btnAction.visibility = View.VISIBLE
                }
                else -> {
                    this.btnBack.visibility = View.VISIBLE
                    this.btnAction.visibility = View.INVISIBLE
                }
            }
            btnAction.setOnClickListener {
                when (actionType) {
                    // The token comes straight from the arguments and may be null.
                    ConfirmSuccessAction.Ready ->
                        viewModel.authLoginWithToken(token = token)
                    // Navigates to loginFragment, popping up to and including
                    // confirmSuccessFragment, so this screen is not left on the back stack.
                    ConfirmSuccessAction.ChangePassword ->
                        this@ConfirmSuccessFragment.navigate(
                            to = R.id.loginFragment,
                            popUp = R.id.confirmSuccessFragment,
                            inclusive = true,
                        )
                    else ->
                        this@ConfirmSuccessFragment.popBackStack()
                }
            }
        }
    }

    /**
     * When the mixed color is null, nothing is tinted, but the null is still returned to the
     * caller.
     */
    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? {
        val colorPrimary = requireContext().mixColor(templateColor, groupColor)
        colorPrimary?.let {
            LogUtils.e("change color")
            binding.apply {
                fakeStatusBar.backgroundTint(it)
                container.backgroundTint(it)
            }
        }
        return colorPrimary
    }
}
