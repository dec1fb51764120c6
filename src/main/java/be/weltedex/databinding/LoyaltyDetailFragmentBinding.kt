/*
 * Gives typed access to the loyalty_detail_fragment layout. Its FrameLayout root holds two
 * separate blocks, blockLoyaltyDetail and blockLoyaltyOff, along with the loadingProgress bar. It
 * also holds fakeStatusBar, a customToolBar with a back button and title, txtProcess, imgAppbar,
 * the scoreViewBg and scoreView pair, containerStep, a detailContainer with loyalty title,
 * credits, name, description and get-coupon button, and loyaltyMessage. inflate builds the tree,
 * and bind resolves all nineteen children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

/**
 * scoreViewBg and scoreView are typed only as View, so any View subclass in the layout fits them.
 */
class LoyaltyDetailFragmentBinding private constructor(
    private val rootView: FrameLayout,
    val blockLoyaltyDetail: LinearLayout,
    val fakeStatusBar: View,
    val customToolBar: LinearLayout,
    val btnBack: Button,
    val txtTitle: TextView,
    val txtProcess: TextView,
    val imgAppbar: ImageView,
    val scoreViewBg: View,
    val scoreView: View,
    val containerStep: FrameLayout,
    val detailContainer: LinearLayout,
    val txtLoyaltyTitle: TextView,
    val txtLoyaltyCredits: TextView,
    val txtLoyaltyName: TextView,
    val txtLoyaltyDes: TextView,
    val btnLoyaltyGetCoupon: Button,
    val blockLoyaltyOff: LinearLayout,
    val loyaltyMessage: TextView,
    val loadingProgress: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.loyalty_detail_fragment, parent, attach))

        /**
         * Many arguments share a type, such as the seven TextViews, so the order must follow the
         * constructor exactly.
         */
        fun bind(view: View) = LoyaltyDetailFragmentBinding(
            view as FrameLayout, view.findViewById(R.id.blockLoyaltyDetail), view.findViewById(R.id.fakeStatusBar),
            view.findViewById(R.id.customToolBar), view.findViewById(R.id.btnBack), view.findViewById(R.id.txtTitle),
            view.findViewById(R.id.txtProcess), view.findViewById(R.id.imgAppbar), view.findViewById(R.id.scoreViewBg),
            view.findViewById(R.id.scoreView), view.findViewById(R.id.containerStep),
            view.findViewById(R.id.detailContainer), view.findViewById(R.id.txtLoyaltyTitle),
            view.findViewById(R.id.txtLoyaltyCredits), view.findViewById(R.id.txtLoyaltyName),
            view.findViewById(R.id.txtLoyaltyDes), view.findViewById(R.id.btnLoyaltyGetCoupon),
            view.findViewById(R.id.blockLoyaltyOff), view.findViewById(R.id.loyaltyMessage),
            view.findViewById(R.id.loadingProgress)
        )
    }
}
