package be.weltedex.coreSDK.extensions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Navigates to [to] with [args]; when [popUp] is given, pops back to that destination first ([inclusive]: it too). */
fun Fragment.navigate(to: Int, args: Bundle? = null, popUp: Int? = null, inclusive: Boolean = false) =
    navigate(to, popUp?.let { NavOptions.Builder().setPopUpTo(it, inclusive).build() }, args)

fun Fragment.navigate(to: Int, navOptions: NavOptions? = null, param: Bundle? = null) =
    findNavController().navigate(to, param, navOptions)

/** Navigates to [to] with [arguments], popping back to [popUpTo]; [popUp]: that destination is popped too. */
fun Fragment.navigate(to: Int, popUpTo: Int, arguments: Bundle? = null, popUp: Boolean = false) =
    navigate(to, arguments, popUpTo, popUp)

fun Fragment.popBackStack() = findNavController().popBackStack()

fun Fragment.hasLocationPermission(): Boolean =
    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/** The binding of the fragment's view, made by [bind] on first use and dropped when the view is destroyed. */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T) = object : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        val lifecycle = thisRef.viewLifecycleOwner.lifecycle
        return bind(thisRef.requireView()).also {
            // While the view is being destroyed the binding is not kept, so a new view gets a new one.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                binding = it
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) binding = null
                })
            }
        }
    }
}
