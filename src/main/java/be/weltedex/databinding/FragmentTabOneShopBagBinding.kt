/*
 * Gives typed access to the fragment_tab_one_shop_bag layout: a NestedScrollView root holding a
 * listData RecyclerView, a coupon block with its field, validate button and error text, a series
 * of price rows, a note field, a minimum-cost text, the next button and softBottom. Each price row
 * has a LinearLayout block field covering the whole row and a separate TextView field holding only
 * its value, for subtotal, coupon, reward, group, delivery fee and total. inflate builds the tree,
 * and bind resolves every child once.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

/**
 * cartDetailScrollView is not looked up by id; bind passes the root itself, so it and rootView
 * name the same NestedScrollView.
 */
class FragmentTabOneShopBagBinding private constructor(
    private val rootView: NestedScrollView,
    val cartDetailScrollView: NestedScrollView,
    val listData: RecyclerView,
    val validateCodeBlock: LinearLayout,
    val textFieldCoupon: EditText,
    val btnValidateCode: Button,
    val textCodeError: TextView,
    val textSubtotalBlock: LinearLayout,
    val textValueSubtotal: TextView,
    val textCouponDiscountBlock: LinearLayout,
    val textValueCoupon: TextView,
    val textRewardDiscountBlock: LinearLayout,
    val textValueReward: TextView,
    val textGroupDiscountBlock: LinearLayout,
    val textValueGroup: TextView,
    val textDeliverFeeBlock: LinearLayout,
    val textDeliverValue: TextView,
    val textTotalValue: TextView,
    val textFieldNote: EditText,
    val textCostMinimumDescription: TextView,
    val btnNext: Button,
    val softBottom: View
) : ViewBinding {
    override fun getRoot(): NestedScrollView = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_tab_one_shop_bag, parent, attach))

        /**
         * The twenty looked-up children must follow the constructor's order, because many of them
         * share the LinearLayout, TextView or EditText type and a swap would still compile.
         */
        fun bind(view: View) = FragmentTabOneShopBagBinding(
            view as NestedScrollView, view, view.findViewById(R.id.listData),
            view.findViewById(R.id.validateCodeBlock), view.findViewById(R.id.textFieldCoupon),
            view.findViewById(R.id.btnValidateCode), view.findViewById(R.id.textCodeError),
            view.findViewById(R.id.textSubtotalBlock), view.findViewById(R.id.textValueSubtotal),
            view.findViewById(R.id.textCouponDiscountBlock), view.findViewById(R.id.textValueCoupon),
            view.findViewById(R.id.textRewardDiscountBlock), view.findViewById(R.id.textValueReward),
            view.findViewById(R.id.textGroupDiscountBlock), view.findViewById(R.id.textValueGroup),
            view.findViewById(R.id.textDeliverFeeBlock), view.findViewById(R.id.textDeliverValue),
            view.findViewById(R.id.textTotalValue), view.findViewById(R.id.textFieldNote),
            view.findViewById(R.id.textCostMinimumDescription), view.findViewById(R.id.btnNext),
            view.findViewById(R.id.softBottom)
        )
    }
}
