/*
 * Shows a menu as one flat list that mixes ProductCategory headers with Product rows, each
 * category followed by its products. The view type is the row's layout id. The click lambda
 * ignores headers and passes only products to onOpen. The heart calls onLike, and the new liked
 * state shows only after a new list is submitted.
 */
package be.weltedex.feature.product

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import be.weltedex.R
import be.weltedex.coreSDK.base.BaseListAdapter
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.ProductCategory
import be.weltedex.databinding.ItemCategoryTitleBinding
import be.weltedex.databinding.ItemProductBinding
import be.weltedex.extensions.showPrice
import coil.load

/** The menu: each category's name followed by its products; a tap on a product opens it, its heart likes it. */
class ProductsAdapter(onOpen: (Product) -> Unit, private val onLike: (Product) -> Unit) :
    BaseListAdapter<Any>(diff, { item, _ -> if (item is Product) onOpen(item) }) {

    // Flattens [Drinks(Cola, Water), Desserts()] into [Drinks, Cola, Water, Desserts]; a category
    // with no products still shows its header, and a null list gives an empty menu.
    fun submitCategories(categories: List<ProductCategory>?) =
        submitList(categories.orEmpty().flatMap { listOf(it) + it.products.orEmpty() })

    override fun getItemViewType(position: Int) =
        if (getItem(position) is Product) R.layout.item_product else R.layout.item_category_title

    override fun bindData(view: View, data: Any, position: Int) {
        if (data is ProductCategory) {
            ItemCategoryTitleBinding.bind(view).root.text = data.name
            return
        }
        // Every item that is not a ProductCategory must be a Product.
        val product = data as Product
        ItemProductBinding.bind(view).apply {
            productName.text = product.name
            productPrice.text = product.price?.showPrice(context)
            // Leaves out labels of type 0 and joins the rest with commas, using each label's
            // string resource.
            productLabels.text = product.labels?.filter { it.type != 0 }?.joinToString { context.getString(it.label()) }
            // The no-image drawable shows while the photo loads and stays if the load fails.
            productPhoto.load(product.photo) { placeholder(R.drawable.ic_no_img); error(R.drawable.ic_no_img) }
            productLike.setImageResource(if (product.liked == true) R.drawable.ic_heart_fill else R.drawable.ic_heart_product_light)
            productLike.setOnClickListener { onLike(product) }
        }
    }

    private companion object {
        val diff = object : DiffUtil.ItemCallback<Any>() {
            // Products are matched by id, so a changed product is redrawn in its row; categories
            // are matched by equality.
            override fun areItemsTheSame(oldItem: Any, newItem: Any) =
                if (oldItem is Product && newItem is Product) oldItem.id == newItem.id else oldItem == newItem

            // Compares contents with equals, so a product with the same id but changed fields,
            // such as liked, is bound again.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}
