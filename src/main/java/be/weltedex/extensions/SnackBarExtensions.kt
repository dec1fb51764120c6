package be.weltedex.extensions

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/** Shows the text of [resId], else [message], in a snack bar at the bottom of [view]; nothing when both are null. */
fun Fragment.showSnackBar(view: View, @StringRes resId: Int? = null, message: String? = null) {
    Snackbar.make(view, resId?.let(::getString) ?: message ?: return, Snackbar.LENGTH_LONG).show()
}
