package be.weltedex.extensions

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import be.weltedex.R
import com.google.android.material.snackbar.Snackbar

/** The price as the app shows it ("€3.50"). */
fun Double.showPrice(context: Context): CharSequence = context.getString(R.string.format_price, this)

/** Shows the text of [resId], else [message], in a snackbar over [view]. */
fun Fragment.showSnackBar(view: View, @StringRes resId: Int? = null, message: String? = null) {
    val text = resId?.let(view.context::getString) ?: message ?: return
    Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
}
