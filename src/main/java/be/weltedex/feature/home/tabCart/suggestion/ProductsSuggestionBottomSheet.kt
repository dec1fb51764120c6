/*
 * Lists the given products through ProductsSuggestionVM and rebuilds one text row per product each
 * time the view model's list changes; tapping a row opens that product's detail dialog. The
 * products and listeners live in fields that the chained setters fill before showing. Cancel goes
 * through the dialog's cancel, so it reaches onCancel and the cancel listener, while Next
 * dismisses and calls its own listener.
 */
package be.weltedex.feature.home.tabCart.suggestion

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import be.weltedex.App
import be.weltedex.R
import be.weltedex.base.appViewModelFactory
import be.weltedex.data.model.response.product.Product
import be.weltedex.databinding.SheetProductsSuggestionBinding
import be.weltedex.feature.product.detail.ProductDetailDialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Suggests products for the cart, a tapped one opens its detail; closing it by Cancel (or back) or Next tells the listener of that button. */
class ProductsSuggestionBottomSheet : BottomSheetDialogFragment() {
    private val viewModel by viewModels<ProductsSuggestionVM>()
    private var products: List<Product> = emptyList()
    private var cancelListener: (() -> Unit)? = null
    private var nextListener: (() -> Unit)? = null

    fun withProducts(list: List<Product>) = apply { products = list }

    fun setOnCancelListener(listener: () -> Unit) = apply { cancelListener = listener }

    fun setOnNextListener(listener: () -> Unit) = apply { nextListener = listener }

    override fun getDefaultViewModelProviderFactory() = requireContext().appViewModelFactory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_products_suggestion, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = SheetProductsSuggestionBinding.bind(view)
        // The rows are cleared first because the observer can fire again. Each row shows the name
        // and the formatted price, using 0.0 when the product has no price.
        viewModel.suggestions(products).observe(viewLifecycleOwner) { list ->
            binding.listProducts.removeAllViews()
            list.forEach {
                binding.listProducts.addView(TextView(requireContext()).apply {
                    text = "${it.name}  ${getString(R.string.format_price, it.price ?: 0.0)}"
                    setOnClickListener { _ -> openDetail(it) }
                })
            }
        }
        binding.btnCancel.setOnClickListener { dialog?.cancel() }
        // dismiss, unlike cancel, skips onCancel, so only the next listener runs here.
        binding.btnNext.setOnClickListener {
            dismiss()
            nextListener?.invoke()
        }
    }

    /** The product's detail, the dialog the menu opens, for the cart's restaurant: it is added from there. */
    private fun openDetail(product: Product) = ProductDetailDialogFragment.withArguments {
        // A product without an id is sent as -1. The restaurant comes from the app's cart manager,
        // not from this sheet's arguments.
        putLong("product.id", product.id ?: -1)
        putParcelable("cart.restaurant_detail", (requireContext().applicationContext as App).cartManager.getRestaurant())
    }.show(parentFragmentManager, ProductDetailDialogFragment.TAG)

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.invoke()
    }
}
