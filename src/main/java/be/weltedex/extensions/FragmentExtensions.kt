package be.weltedex.extensions

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** Shows the string [resId], else [message], in a snack bar at [view]. */
fun Fragment.showSnackBar(view: View, @StringRes resId: Int? = null, message: String? = null) {
    Snackbar.make(view, resId?.let(::getString) ?: message.orEmpty(), Snackbar.LENGTH_LONG).show()
}
