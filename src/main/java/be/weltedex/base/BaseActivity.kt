package be.weltedex.base

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

/**
 * An activity showing [layoutId]; its view models come from the app's factory. The type parameters
 * name the subclass's view model, state and binding.
 */
abstract class BaseActivity<VM : ViewModel, S, VB : ViewBinding>(@LayoutRes layoutId: Int) : AppCompatActivity(layoutId) {
    /** Shows a warning with an OK button that runs onConfirm. */
    val showWarningDialog: ((title: String, message: String?, onConfirm: () -> Unit) -> Unit)? = { title, message, onConfirm ->
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .show()
    }

    override fun getDefaultViewModelProviderFactory() = appViewModelFactory()
}
