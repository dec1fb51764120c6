/*
 * Gives typed access to the product_detail_fragment layout. Its FrameLayout root holds a
 * ZoomHeaderLayout, the zoomViewHeaderContainer FrameLayout, zoomViewImage and the
 * zoomViewContainer NestedScrollView. It also holds the product's label block, name and
 * description, the allergies and options RecyclerViews, minus and plus buttons with the item count
 * text, add-to-cart and close buttons, a like image and a ProgressBar. inflate builds the tree,
 * and bind resolves all sixteen children by id.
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
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import be.weltedex.R
import be.weltedex.widget.ZoomHeaderLayout

/**
 * zoomViewRootContainer is typed as ZoomHeaderLayout, so the view with that id must be one, unlike
 * the plain widgets used for the other fields.
 */
class ProductDetailFragmentBinding private constructor(
    private val rootView: FrameLayout,
    val zoomViewRootContainer: ZoomHeaderLayout,
    val zoomViewHeaderContainer: FrameLayout,
    val zoomViewImage: ImageView,
    val zoomViewContainer: NestedScrollView,
    val detailLabel: LinearLayout,
    val detailName: TextView,
    val detailDescription: TextView,
    val detailAllergies: RecyclerView,
    val detailOptions: RecyclerView,
    val detailBtnMinus: Button,
    val detailTotalItem: TextView,
    val detailBtnPlus: Button,
    val detailAddToCart: Button,
    val detailClose: Button,
    val detailLike: ImageView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.product_detail_fragment, parent, attach))

        /**
         * detailAllergies and detailOptions are both RecyclerViews and four fields are Buttons, so
         * the argument order must match the constructor.
         */
        fun bind(view: View) = ProductDetailFragmentBinding(
            view as FrameLayout, view.findViewById(R.id.zoomViewRootContainer),
            view.findViewById(R.id.zoomViewHeaderContainer), view.findViewById(R.id.zoomViewImage),
            view.findViewById(R.id.zoomViewContainer), view.findViewById(R.id.detailLabel),
            view.findViewById(R.id.detailName), view.findViewById(R.id.detailDescription),
            view.findViewById(R.id.detailAllergies), view.findViewById(R.id.detailOptions),
            view.findViewById(R.id.detailBtnMinus), view.findViewById(R.id.detailTotalItem),
            view.findViewById(R.id.detailBtnPlus), view.findViewById(R.id.detailAddToCart),
            view.findViewById(R.id.detailClose), view.findViewById(R.id.detailLike),
            view.findViewById(R.id.progressBar)
        )
    }
}
