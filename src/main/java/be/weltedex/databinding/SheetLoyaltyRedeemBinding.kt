/*
 * Gives typed access to a LinearLayout holding txtRedeemExpire and txtRedeemEmail. Only bind is
 * offered, so the caller must inflate the view first.
 */
package be.weltedex.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class SheetLoyaltyRedeemBinding private constructor(
    private val rootView: LinearLayout,
    val txtRedeemExpire: TextView,
    val txtRedeemEmail: TextView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Both children are TextViews, so their order must match the constructor.
         */
        fun bind(view: View) = SheetLoyaltyRedeemBinding(
            view as LinearLayout, view.findViewById(R.id.txtRedeemExpire), view.findViewById(R.id.txtRedeemEmail)
        )
    }
}
