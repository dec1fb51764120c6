/*
 * Gives typed access to the fragment_products layout: a restaurant image with name and holiday
 * texts, a search button and field, a favorites CheckBox, a coupon field with its button and a
 * coupons text, the listProducts RecyclerView and a ProgressBar, all under a LinearLayout root.
 * inflate creates the views, and bind finds all eleven children by id.
 */
package be.weltedex.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import be.weltedex.R

class FragmentProductsBinding private constructor(
    private val rootView: LinearLayout,
    val imgRestaurant: ImageView,
    val txtName: TextView,
    val txtHoliday: TextView,
    val btnSearch: Button,
    val edtSearch: EditText,
    val chkFavorites: CheckBox,
    val edtCoupon: EditText,
    val btnCoupon: Button,
    val txtCoupons: TextView,
    val listProducts: RecyclerView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_products, parent, attach))

        /**
         * Several fields share a type, such as the three TextViews, the two EditTexts and the two
         * Buttons, so the argument order must follow the constructor.
         */
        fun bind(view: View) = FragmentProductsBinding(
            view as LinearLayout, view.findViewById(R.id.imgRestaurant), view.findViewById(R.id.txtName),
            view.findViewById(R.id.txtHoliday), view.findViewById(R.id.btnSearch), view.findViewById(R.id.edtSearch),
            view.findViewById(R.id.chkFavorites), view.findViewById(R.id.edtCoupon), view.findViewById(R.id.btnCoupon),
            view.findViewById(R.id.txtCoupons), view.findViewById(R.id.listProducts), view.findViewById(R.id.progressBar)
        )
    }
}
