/*
 * Wires the login screen to LoginVM. The button hides any old error and passes the typed email and
 * password to loginAPI. The view model's login event and message LiveData drive navigation and the
 * error text, and render ties the button and the spinner to the loading flag. The colour mixed
 * from the template and group also tints the button.
 */
package be.weltedex.feature.auth.login

import androidx.fragment.app.viewModels
import be.weltedex.R
import be.weltedex.base.BaseStateFragment
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.gone
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.setInvisibility
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.databinding.FragmentLoginBinding
import be.weltedex.template.utils.mixColor

/** Email and password; a signed-in user goes home, a refused login shows the server's message. */
class LoginFragment : BaseStateFragment<LoginVM, LoginState, FragmentLoginBinding>(R.layout.fragment_login) {
    override val viewModel by viewModels<LoginVM>()
    override val binding by viewBinding(FragmentLoginBinding::bind)

    override fun initViews() {
        binding.btnLogin.setOnClickListener {
            binding.txtError.gone()
            viewModel.loginAPI(binding.edtEmail.text.toString(), binding.edtPassword.text.toString())
        }
    }

    override fun observeVM() {
        viewModel.loginEvent.observe(viewLifecycleOwner) {
            if (it is LoginEvent.OnLoginSuccess) navigate(R.id.goHome)
        }
        // A null message returns early and leaves any earlier error on screen; only the next login
        // click hides it.
        viewModel.message.observe(viewLifecycleOwner) { message ->
            message ?: return@observe
            binding.txtError.text = message
            binding.txtError.visible()
        }
    }

    override fun render(state: LoginState) {
        // The button is disabled while a request runs, so a second tap can't send another login
        // before the first answers.
        binding.btnLogin.isEnabled = !state.isLoading
        binding.progressLogin.setInvisibility(!state.isLoading)
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? =
        requireContext().mixColor(templateColor, groupColor)?.also { binding.btnLogin.backgroundTint(it) }
}
