/*
 * Shows the current restaurant's menu from ProductsVM's state and sends the user's actions back to
 * the view model. When a positive restaurant id is passed, onViewCreated first stores that
 * restaurant through openRestaurant and only then calls the base onViewCreated. render copies each
 * RestaurantState onto the views. A product tap is held in `tapped` while the view model checks
 * its time slot, and openProductDetail reads it once isOpenProductDetail turns true. The fragment
 * is also the detail dialog's IProductDetail, so the dialog can ask it to filter the menu by
 * delivery.
 */
package be.weltedex.feature.product

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import be.weltedex.App
import be.weltedex.R
import be.weltedex.base.BaseStateFragment
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.setInvisibility
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.product.Product
import be.weltedex.databinding.FragmentProductsBinding
import be.weltedex.extensions.showSnackBar
import be.weltedex.feature.product.detail.IProductDetail
import be.weltedex.feature.product.detail.ProductDetailDialogFragment
import be.weltedex.template.utils.mixColor
import coil.load
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The menu of the current restaurant (the stored template restaurant; the `restaurant` destination
 * first makes its restaurant the current one): its categories and products, search, favourites,
 * likes, its coupons and a coupon field. A tapped product that can still be ordered opens its detail.
 */
class ProductsFragment : BaseStateFragment<ProductsVM, RestaurantState, FragmentProductsBinding>(R.layout.fragment_products),
    IProductDetail {
    private val app get() = requireContext().applicationContext as App
    /**
     * The factory passes the SCREEN argument to ProductsVM, or 0 when there is none.
     */
    override val viewModel by viewModels<ProductsVM> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(
                ProductsVM(app.repository, app.cartManager, arguments?.getInt(SCREEN) ?: 0, null, null, app)
            )!!
        }
    }
    override val binding by viewBinding(FragmentProductsBinding::bind)
    /**
     * `tapped` is set before the check starts, so openProductDetail still finds the product when
     * the check answers.
     */
    private val adapter = ProductsAdapter(onOpen = { tapped = it; viewModel.checkProductTimeSlot(it) }, onLike = { viewModel.updateLikeProduct(it) })
    private var tapped: Product? = null
    /**
     * The last image URL loaded. render runs on every state, so keeping it lets the image load
     * only when the URL changes.
     */
    private var imageUrl: String? = null

    companion object {
        private const val RESTAURANT_ID = "restaurant.id"
        private const val SCREEN = "screen"

        fun withArgument(restaurantId: Long, @ScreenOpenFrom screen: Int) = bundleOf(RESTAURANT_ID to restaurantId, SCREEN to screen)
    }

    override fun initViews() {
        binding.listProducts.adapter = adapter
        binding.btnSearch.setOnClickListener {
            // This is read before updateSearchState changes the state, so it says whether search
            // was on at the tap. Leaving search reloads the products. Entering search clears the
            // field, and clearing a non-empty field also sends "" to handleSearchFilter.
            val leaving = viewModel.stateValue.isSearch
            viewModel.updateSearchState()
            if (leaving) viewModel.getProducts() else binding.edtSearch.text.clear()
        }
        binding.edtSearch.doAfterTextChanged { viewModel.handleSearchFilter(it.toString()) }
        binding.chkFavorites.setOnCheckedChangeListener { _, checked ->
            viewModel.selectLikeProduct(checked)
            viewModel.handleFilterLiked(isLikeFilter = checked)
            // Unticking favourites reloads the full product list.
            if (!checked) viewModel.getProducts()
        }
        binding.btnCoupon.setOnClickListener { viewModel.validateProductCoupon(binding.edtCoupon.text.toString()) }
    }

    /** With a restaurant id, that restaurant becomes the current one before the view model loads a menu. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getLong gives 0 when the key is missing, so a missing, zero or negative id skips
        // openRestaurant. With a valid id, the base setup waits in a coroutine tied to the view's
        // lifecycle until the restaurant is stored.
        val id = arguments?.getLong(RESTAURANT_ID)?.takeIf { it > 0 } ?: return super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            openRestaurant(id)
            super.onViewCreated(view, savedInstanceState)
        }
    }

    /** Makes the restaurant [id] the current one (the stored template restaurant). */
    private suspend fun openRestaurant(id: Long) = with(app.repository) {
        // Nothing is fetched when the stored restaurant already has this id.
        if (getTemplateRestaurant().first()?.id == id) return@with
        // Waits for the first result that is not Loading. Only data that is present gets saved, so
        // on an error the previously stored restaurant stays current.
        getRestaurantDetail(id).first { it !is Resource.Loading }.data?.let { saveTemplateRestaurant(it) }
    }

    override fun observeVM() {
        // A false or null value opens nothing.
        viewModel.isOpenProductDetail.observe(viewLifecycleOwner) { if (it == true) openProductDetail() }
        viewModel.message.observe(viewLifecycleOwner) { it?.let { showSnackBar(binding.root, message = it) } }
        viewModel.validateAndApplyCouponLiveData.observe(viewLifecycleOwner) { (valid, code) ->
            if (valid) showSnackBar(binding.root, message = getString(R.string.text_coupon_applied, code))
            else showSnackBar(binding.root, R.string.coupon_discount_does_not_apply_in_cart)
        }
    }

    override fun render(state: RestaurantState): Unit = with(binding) {
        progressBar.setInvisibility(!state.isLoading)
        txtName.text = state.name
        // A failed or null URL shows the no-image drawable.
        if (state.imageUrl != imageUrl) imgRestaurant.load(state.imageUrl) { error(R.drawable.ic_no_img) }
        imageUrl = state.imageUrl
        txtHoliday.text = state.holiday
        txtHoliday.setVisibility(state.holiday != null)
        edtSearch.setVisibility(state.isSearch)
        chkFavorites.setVisibility(state.isLogin)
        // Each coupon: its code and what it gives (discount type 2 = a percentage, else an amount).
        txtCoupons.text = state.coupons.orEmpty().joinToString("\n") {
            "${it.code}: " + if (it.discountType == 2) getString(R.string.format_value_discount_loyalty_percent, it.percentage?.toInt() ?: 0)
            else getString(R.string.format_value_discount_loyalty, it.discount.toFloat())
        }
        adapter.submitCategories(state.categories)
        // The error is shown once. It is then cleared by dispatching a copy with error = null, so
        // later renders don't show it again.
        state.error?.let {
            showSnackBar(root, message = it)
            viewModel.dispatcher(state.copy(error = null))
        }
    }

    private fun openProductDetail() {
        // Without a tapped product, nothing opens.
        val product = tapped ?: return
        ProductDetailDialogFragment.withArguments {
            // A product without an id is passed as -1.
            putLong("product.id", product.id ?: -1)
            putParcelable("cart.restaurant_detail", viewModel.stateValue.templateRestaurant)
        }.setOnProductCallBackListener(this)
            .setOnAddProductListener { dialog ->
                dialog.dismiss()
                // After a product is added, the dialog closes first, then the view model checks
                // the cart's order type.
                viewModel.checkOrderTypeInCart()
            }
            .show(childFragmentManager, ProductDetailDialogFragment.TAG)
    }

    override fun filterProductByDelivery() = viewModel.filterProductsByDelivery()

    /**
     * The mixed colour also tints the coupon button. When the mix is null, the button keeps its
     * tint.
     */
    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? =
        requireContext().mixColor(templateColor, groupColor)?.also { binding.btnCoupon.backgroundTint(it) }
}
