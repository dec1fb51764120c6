/*
 * Shows one product in a full-screen dialog, lets the user set a quantity and choose options, and
 * adds the product to the cart after several checks. Arguments give the view model its ids, and
 * each collected state goes through renderView into updateView, which fills the text, image,
 * labels, allergens and options. The option adapter's selections are kept in _optionsSelected, and
 * totalFee turns them, the unit price and the quantity into the price shown on the add button.
 * Adding runs in this order: option validation, the closed-restaurant check, the order-type sheet,
 * the cart-ownership result, then saveProductToCart or a cart-conflict sheet. After a successful
 * save, the fragment calls the add listener with its dialog, or dismisses itself when no listener
 * is set.
 */
package be.weltedex.feature.product.detail

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import be.weltedex.R
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.extensions.backgroundTint
import be.weltedex.coreSDK.extensions.backgroundTintSVG
import be.weltedex.coreSDK.extensions.delayer
import be.weltedex.coreSDK.extensions.gone
import be.weltedex.coreSDK.extensions.invisible
import be.weltedex.coreSDK.extensions.navigate
import be.weltedex.coreSDK.extensions.popBackStack
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.smoothVisible
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.option.OptionItem
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.product.Allergens
import be.weltedex.data.model.response.product.Label
import be.weltedex.data.model.response.product.Product
import be.weltedex.databinding.ProductDetailFragmentBinding
import be.weltedex.extensions.showPrice
import be.weltedex.extensions.showSnackBar
import be.weltedex.feature.home.manager.IHomeNavigation
import be.weltedex.feature.home.tabCart.dialog.NotifyConfirmSheet
import be.weltedex.feature.home.tabCart.dialog.delivery.ConfirmDeliverySheet
import be.weltedex.feature.product.ProductsFragment
import be.weltedex.feature.product.ScreenOpenFromType
import be.weltedex.feature.product.msgAddProductToCart.MsgAddProductToCartSheet
import be.weltedex.feature.product.msgAddProductToCart.MsgAddProductToCartSheetListener
import be.weltedex.feature.product.orderType.OrderTypeBottomFragment
import be.weltedex.feature.product.startOrder.StartOrderBottomFragment
import be.weltedex.template.utils.mixColor
import coil.load
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProductDetailDialogFragment : Hilt_ProductDetailDialogFragment(R.layout.product_detail_fragment) {
    /**
     * Called with this fragment's dialog after a successful add; when it is null the fragment
     * dismisses itself instead.
     */
    private var _onAddProductListener: ((Dialog) -> Unit)? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding getter throws if it is used
     * outside that window.
     */
    private var _binding: ProductDetailFragmentBinding? = null
    private var _iNavigation: IHomeNavigation? = null
    /**
     * Set only through setOnProductCallBackListener; after a save in Delivery mode it is asked to
     * filterProductByDelivery.
     */
    private var _iProductDetail: IProductDetail? = null
    private val binding get() = _binding!!
    /**
     * Holds the user's option choices with at most one entry per option id;
     * processSelectOptionsItem maintains it, totalFee reads it and saveOrUpdateCart receives it.
     */
    private val _optionsSelected = mutableListOf<OptionResponse>()
    /**
     * Remembers the last photo URL that was loaded, so repeated state emissions with the same
     * photo do not reload the image.
     */
    private var _oldPhotoUrl: String? = null
    /**
     * Base price of one unit, taken from product.price and 0.0 when that is missing; it stays 0.0
     * until the product arrives.
     */
    private var _unitPrice = 0.0
    /**
     * Header heights in pixels: the minimum is used when the product has no photo, the full height
     * when it has one.
     */
    private val imageMinHeight by lazy { resources.getDimension(R.dimen.product_image_min_height).toInt() }
    private val imageMaxHeight by lazy { resources.getDimension(R.dimen.product_image_height).toInt() }
    /**
     * Quantity to add; it starts at 1, and minusProduct never takes it below 1.
     */
    private var totalProduct: Int = 1
    /**
     * Keeps the open delivery sheet so a new one can dismiss the previous sheet first.
     */
    private var confirmDeliveryDialog: ConfirmDeliverySheet? = null
    private val _viewModel by viewModels<ProductDetailDialogVM>()
    private val _allergensAdapter by lazy { ProductDetailAllergensAdapter() }
    private val _productOptionAdapter: ProductOptionAdapter by lazy { ProductOptionAdapter(this) }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only a host that implements IHomeNavigation provides navigation; otherwise the field
        // stays null and the login request in checkUserLogin does nothing.
        if (context is IHomeNavigation) {
            _iNavigation = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ProductDetailFragmentBinding.inflate(inflater, container, false)
        dialog?.window?.let { window ->
            BarUtils.transparentStatusBar(window)
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // The window is set to full size again in onStart, once the dialog exists, so the dialog
        // fills the screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run in onCreate, before onCreateDialog builds the dialog, for the theme to
        // apply.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)

        lifecycleScope.launchWhenStarted {
            // productId ends up as the "product.id" long, or -1 when that key is missing, because
            // that assignment runs after the restaurant branch.
            arguments?.let {
                (it.getParcelable<Parcelable>("cart.restaurant_detail") as? Restaurant)?.let { restaurant: Restaurant ->
                    _viewModel.productId = restaurant.id
                    _viewModel.restaurant = restaurant
                }

                _viewModel.productId = it.getLong("product.id", -1)
            }
        }

        // Observers
        lifecycleScope.launchWhenResumed {
            _viewModel.run {
                // Does nothing when restaurant is null; an open restaurant leads to the order-type
                // sheet, and a closed one or a null isOpen leads to the closing reminder.
                fun processResult(
                    restaurant: Restaurant?,
                    isOpened: Boolean?
                ) {
                    restaurant?.let {
                        if (isOpened == true) {
                            openOrderTypeScreen()
                        } else {
                            showPopupReminderRestaurantIsClosingTime()
                        }
                    }
                }

                restaurantIsClosedResult.onFailure { message ->
                    renderMessage(message)
                }

                restaurantIsClosedResult.onSuccess { result ->
                    processResult(
                        restaurant = result.restaurant,
                        isOpened = result.isOpen
                    )
                }

                // A valid result saves right away; an invalid one opens a sheet that names the
                // restaurant already in the cart and the current one, using "" when a name is
                // missing.
                validateRestaurantLiveData.observe(viewLifecycleOwner) { validate ->
                    if (validate.isValid) {
                        lifecycleScope.launch {
                            saveProductToCart()

                            if (_viewModel.deliveryMode == PickUpOptionsType.Delivery) {
                                _iProductDetail?.run {
                                    filterProductByDelivery()
                                }
                            }
                        }
                    } else {
                        MsgAddProductToCartSheet()
                            .setTitle(getString(R.string.text_title_msg_add_product_to_cart))
                            .setContent(HtmlCompat.fromHtml(getString(R.string.text_content_msg_add_product_cart_sheet, validate.cartRestaurant?.name ?: ""), HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
                            .setActionButtonDisplay(getString(R.string.text_return_restaurant, validate.cartRestaurant?.name ?: ""))
                            .setClearCartButtonDisplay(getString(R.string.text_clear_cart_and_open_product, validate.currentRestaurant?.name ?: ""))
                            .addMsgAddProductToCartSheetListener(object : MsgAddProductToCartSheetListener {
                                // Waits 300 ms before dismissing the sheet, then opens the cart's
                                // restaurant, or shows a generic error snackbar when the result
                                // has no cart restaurant.
                                override fun openOldRestaurant(dialog: Dialog) {
                                    lifecycleScope.launch {
                                        delay(300)
                                        dialog.dismiss()

                                        validate.cartRestaurant?.let { cartRestaurant ->
                                            navigate(
                                                R.id.restaurant,
                                                null,
                                                ProductsFragment.withArgument(cartRestaurant.id, ScreenOpenFromType.MENU.value)
                                            )
                                        } ?: showSnackBar(
                                            binding.root,
                                            R.string.message_an_error
                                        )

                                    }
                                }

                                override fun clearCart(dialog: Dialog) {
                                    lifecycleScope.launch {
                                        dialog.dismiss()
                                        // The product is saved only in clearOldCart's callback, so
                                        // it is saved after the old cart has been cleared.
                                        _viewModel.clearOldCart {
                                            saveProductToCart()
                                        }

                                        if (_viewModel.deliveryMode == PickUpOptionsType.Delivery) {
                                            _iProductDetail?.run {
                                                filterProductByDelivery()
                                            }
                                        }
                                    }
                                }
                            })
                            .show(
                                childFragmentManager,
                                "MsgAddProductToCartSheet"
                            )
                    }
                }
            }

            // Each collected state is rendered through renderView, and repository messages are
            // shown as snackbars.
            _viewModel.uiState.collect { state ->
                with(state) {
                    onAllChange { currentState: ProductDetailDialogState ->
                        renderView(currentState)
                    }

                    onRepositoryMessageChange { message: String ->
                        renderMessage(message)
                    }
                }
            }
        }
    }

    /**
     * On submit, opens the delivery confirmation sheet and then calls dismiss().
     */
    private fun showPopupNoSupportDelivery() {
        NotifyConfirmSheet()
            .setContentDisplay(
                getString(R.string.template_product_detail_not_support_deliver)
            )
            .setOnSubmitListener {
                openConfirmDeliveryScreen()
                dismiss()
            }
            .show(childFragmentManager, "NotifyConfirmSheet")
    }

    private fun showPopupNoSupportGroupDelivery() {
        NotifyConfirmSheet()
            .setContentDisplay(
                getString(R.string.template_group_product_detail_not_support_deliver)
            )
            .setOnSubmitListener {
                // Dismisses the sheet and waits 200 ms, then calls the add listener with this
                // dialog, or dismisses this dialog when no listener is set.
                lifecycleScope.launch {
                    it.dismiss()
                    delay(200)
                    if (_onAddProductListener != null) {
                        _onAddProductListener?.invoke(requireDialog()) ?: run {
                            dismiss()
                        }
                    } else {
                        dismiss()
                    }
                }
            }
            .show(
                childFragmentManager,
                "NotifyConfirmSheet"
            )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
       // Removes the title, makes the window background transparent and sets it to full size, so
       // only the layout's own background shows.
       return super.onCreateDialog(savedInstanceState).apply {
           requestWindowFeature(Window.FEATURE_NO_TITLE)
           window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
           window?.setLayout(
               WindowManager.LayoutParams.MATCH_PARENT,
               WindowManager.LayoutParams.MATCH_PARENT
           )
       }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            detailClose.setOnClickListener {
                dismiss()
            }
            detailBtnPlus.setOnClickListener {
                plusProduct()
            }
            detailBtnMinus.setOnClickListener {
                minusProduct()
            }
            detailLike.setOnClickListener {
                // The like button stays disabled after a tap until renderView enables it again
                // once loading has finished.
                it.isEnabled = false
                _viewModel.toggleLikeProduct()
            }
            detailAddToCart.setOnClickListener {
                addProductToUserCart()
            }
        }

        // Turns off nested scrolling on the options list so that the outer container does the
        // scrolling.
        ViewCompat.setNestedScrollingEnabled(binding.detailOptions, false)
        // Shows quantity 1 and a price straight away; the price is 0 until the product sets
        // _unitPrice.
        itemCountDataChange()
        totalFeeNotifyChange()
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? {
        // When mixColor returns null, nothing is tinted and null is returned.
        return requireContext().mixColor(templateColor, groupColor)?.also { color ->
            binding.run {
                zoomViewHeaderContainer.backgroundTint(color)
                detailBtnMinus.backgroundTintSVG(color)
                detailBtnPlus.backgroundTintSVG(color)
                detailLike.backgroundTintSVG(color)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Drops the delivery sheet reference along with the view, so a later
        // openConfirmDeliveryScreen does not dismiss a sheet from an old view.
        confirmDeliveryDialog = null
    }

    override fun onDetach() {
        super.onDetach()
        _iNavigation = null
    }

    private fun openOrderTypeScreen() {
        // Delivery opens the address sheet; TakeAway records the mode and asks the view model to
        // check which restaurant the cart belongs to; GroupOrder needs a login first; any other
        // mode does nothing.
        fun processGetOrderType(mode: PickUpOptionsType) {
            when (mode) {
                PickUpOptionsType.Delivery -> {
                    openConfirmDeliveryScreen()
                }
                PickUpOptionsType.TakeAway -> {
                    _viewModel.deliveryMode = PickUpOptionsType.TakeAway
                    _viewModel.checkCartBelongTo()
                }
                PickUpOptionsType.GroupOrder -> {
                    if (!checkUserLogin()) {
                        openStartGroupScreen()
                    }
                }
                else -> {
                }
            }
        }

        OrderTypeBottomFragment.newInstance()
            .setOpenHours(_viewModel.openingHours)
            .isGroupOpeningEnable(_viewModel.isGroupOpeningEnable)
            .setOnSelectDeliveryListener { processGetOrderType(it) }
            .setOnCancelListener {
                // Cancelling the order-type sheet also closes this dialog after 200 ms.
                lifecycleScope.launch {
                    delay(200)
                    dismiss()
                }

            }
            .show(childFragmentManager, "OrderTypeBottomFragment")
    }

    /**
     * Returns true when the user is not logged in, and opens the login screen in that case; the
     * group screen opens only when this returns false.
     */
    private fun checkUserLogin(): Boolean {
        return if (!_viewModel.stateValue.isLogin) {
            lifecycleScope.launch {
                _iNavigation?.openLoginScreen(1)
            }
            true
        } else false
    }

    private fun addProductToUserCart() {
        // Options are validated before the restaurant check, so the add flow does not start while
        // a required option is unmet; instead the view scrolls toward the error.
        if (_productOptionAdapter.validateOptions()) {
            _viewModel.checkRestaurantIsClosed()
        } else {
            scrollToErrorOptions()
        }
    }

    private fun plusProduct() {
        totalProduct += 1
        itemCountDataChange()
        totalFeeNotifyChange()
    }

    private fun minusProduct() {
        // The quantity cannot go below 1; a tap at 1 changes neither the count nor the price.
        if (totalProduct == 1) return
        totalProduct -= 1
        itemCountDataChange()
        totalFeeNotifyChange()
    }

    private fun totalFeeNotifyChange() {
        binding.detailAddToCart.text = totalFee.showPrice(requireContext())
    }

    private fun itemCountDataChange() {
        binding.detailTotalItem.text = totalProduct.toString()
    }

    private fun renderMessage(msg: String) {
        showSnackBar(binding.root, null, msg)
    }

    private fun renderView(state: ProductDetailDialogState) {
        // While loading, the progress bar shows and liking is blocked; when loading has finished
        // but there is no product, the views are left unchanged.
        if (state.isLoading) {
            binding.progressBar.visible()
            binding.detailLike.isEnabled = false
        } else {
            state.productDetail?.let {
                binding.progressBar.invisible()
                binding.detailLike.isEnabled = true
                binding.detailAddToCart.isEnabled = true

                lifecycleScope.launch {
                    updateLikeProduct(state.likeProduct)
                }
                // state.likeProduct is applied after updateView has applied product.liked, so the
                // state value decides the heart icon that ends up shown.
                updateView(it)
                updateLikeProduct(state.likeProduct)
            }
        }
    }

    private fun updateView(response: Product?) {
        // The unit price is stored before totalFeeNotifyChange, so the button shows the new
        // product's price times the current quantity and options.
        response?.let { product ->
            _unitPrice = product.price ?: 0.0
            binding.detailName.text = product.name?.toUpperCase(Locale.getDefault())
            binding.detailDescription.text = product.description
            totalFeeNotifyChange()
            createLabelView(product.labels)
            showProductsImage(product.photo)
            updateLikeProduct(product.liked)
            updateAllergensAdapter(product.allergenens)
            updateOptionsAdapter(product.productOptions)
        }
    }

    private fun showProductsImage(photo: String?) {
        // Returns early when the URL is the same as the last one loaded, including when both are
        // null.
        if (_oldPhotoUrl == photo) return

        if (photo.isNullOrEmpty()) {
            // With no photo, the image is hidden and the header shrinks to its minimum height;
            // _oldPhotoUrl is left unchanged.
            binding.zoomViewImage.gone()
            binding.zoomViewRootContainer.setHeaderHeight(imageMinHeight)
        } else {
            binding.zoomViewRootContainer.setHeaderHeight(imageMaxHeight)
            binding.zoomViewImage.load(photo) {
                crossfade(true)
                placeholder(R.drawable.ic_no_img)
                error(R.drawable.ic_no_img)
            }
            binding.zoomViewImage.smoothVisible()
            _oldPhotoUrl = photo
        }
    }

    private fun updateOptionsAdapter(productOptions: List<OptionResponse>?) {
        // A null list leaves the adapter as it is; a non-null one replaces its items, and the list
        // is hidden when it is empty.
        productOptions?.let { options ->
            _productOptionAdapter.run {
                setNewInstance(options.toMutableList())
                binding.detailOptions.run {
                    adapter = _productOptionAdapter
                    setVisibility(_productOptionAdapter.itemCount > 0)
                }

            }
        }
    }

    private fun updateLikeProduct(liked: Boolean?) {
        // The filled heart shows only when liked is true; null and false both show the light
        // heart, and the tint is applied again on every call.
        binding.detailLike.run {
            setImageResource(
                if (liked == true)
                    R.drawable.ic_heart_fill
                else
                    R.drawable.ic_heart_product_light
            )

            backgroundTintSVG(getPrimaryColor())
        }
    }

    private fun updateAllergensAdapter(allergens: List<Allergens>?) {
        // Like the options list, a null allergen list changes nothing, and an empty one hides the
        // list.
        allergens?.let {
            _allergensAdapter.run {
                setNewInstance(it.toMutableList())
                notifyDataSetChanged()
                binding.detailAllergies.adapter = this
                binding.detailAllergies.setVisibility(_allergensAdapter.itemCount > 0)
            }
        }
    }

    fun saveProductToCart() {
        // The callback's flags are checked in order: a false supportGroup takes precedence over a
        // false supportDelivery, and null counts as supported; a failed save shows an error
        // snackbar and leaves the dialog open.
        _viewModel.saveOrUpdateCart(_optionsSelected,totalProduct) { isSuccess, supportDelivery, supportGroup ->
            if (isSuccess == true) {
                // After a 150 ms delay, the follow-up popup or the close happens.
                delayer(lifecycleScope, 150) {
                    if (supportGroup == false) {
                        showPopupNoSupportGroupDelivery()
                    } else if (supportDelivery == false) {
                        showPopupNoSupportDelivery()
                    } else {
                        if (_onAddProductListener != null) {
                            _onAddProductListener?.invoke(requireDialog()) ?: run { dismiss() }
                        } else {
                            dismiss()
                        }
                    }
                }
            } else {
                showSnackBar(
                    binding.root,
                    R.string.message_an_error
                )
            }
        }
    }

    private fun openStartGroupScreen() {
        // Returns without showing anything when no restaurant was passed in the arguments; the
        // chosen group's id may be null and is passed on as it is.
        val restaurant = _viewModel.restaurant ?: return
        StartOrderBottomFragment.newInstance(restaurant.id)
            .setOnCancelListener {
                popBackStack()
            }
            .setOnGroupSelectListener { group, dialog ->
                lifecycleScope.launch {
                    _viewModel.startOrder(group?.id)
                }
            }
            .show(childFragmentManager, "StartOrderBottomFragment")
    }

    fun openConfirmDeliveryScreen(reselectOrderOptions: Boolean = true) {
        // Dismisses any sheet this fragment opened earlier, so at most one delivery sheet is open
        // from it.
        confirmDeliveryDialog?.run { dismiss() }

        confirmDeliveryDialog = ConfirmDeliverySheet.newInstance()
        confirmDeliveryDialog?.setConfirmDeliveryListener { homeAddress, addressType, scheduleDate ->
            lifecycleScope.launch {
                // The chosen address and schedule go to the view model; the address type is not
                // passed.
                _viewModel.updateSelectDelivery(homeAddress, scheduleDate)
            }
        }

        confirmDeliveryDialog?.setOnCancelListener {
            // When reselectOrderOptions is true, cancelling waits 200 ms, refreshes the total fee
            // and shows the order-type sheet again.
            if (reselectOrderOptions) {
                lifecycleScope.launch {
                    delay(200)
                    _viewModel.updateTotalFee()
                    openOrderTypeScreen()
                }
            }
        }

        confirmDeliveryDialog?.show(childFragmentManager, "ConfirmDeliverySheet")
    }

    fun processSelectOptionsItem(
        option: OptionResponse,
        optionsItem: List<OptionItem>,
        isSelected: Boolean
    ) {
        // For example, with option 7 holding items A and B, deselecting B leaves [A] and the entry
        // keeps only A; deselecting A as well leaves [] and the entry for option 7 is removed.
        val itemsSelected = optionsItem.filter { it.isSelected }.toMutableList()

        if (isSelected) {
            // When an item is selected, an existing entry gets the new item list; otherwise a new
            // OptionResponse is added that copies the option's fields with only its selected
            // items.
            _optionsSelected.find { it.id == option.id }?.let { optionSelected ->
                optionSelected.optionItems = itemsSelected
            } ?: run {
                _optionsSelected.add(
                    OptionResponse(
                        id = option.id,
                        name = option.name,
                        index = option.index,
                        isIngredientDeletion = option.isIngredientDeletion,
                        optionItems = optionsItem.filter { it.isSelected }.toMutableList()
                    )
                )
            }
        } else {
            _optionsSelected.removeIf {
                it.id == option.id && itemsSelected.isEmpty()
            }

            _optionsSelected.find {
                it.id == option.id
            }?.let {
                it.optionItems = itemsSelected
            }
        }
        // The button price is recomputed after every change, so the price stays in step with
        // _optionsSelected.
        totalFeeNotifyChange()
    }

    private fun scrollToErrorOptions() {
        fun prepareChange() {
            val optionPosition = _productOptionAdapter.getFirstErrorOptionsPosition()
            val itemCount = _productOptionAdapter.itemCount

            // Scrolls only when the first error position is above 0 and below the item count,
            // moving the outer container down by that child's bottom edge; a position of 0 does
            // not scroll.
            if (optionPosition > 0 && itemCount > optionPosition) {
                val view = binding.detailOptions.getChildAt(optionPosition)
                binding.zoomViewContainer.smoothScrollBy(0, view.bottom)
            }
        }

        prepareChange()
    }

    private fun createLabelView(labels: List<Label>?) {
        // Labels are built only once, since any existing child stops the method; a null or empty
        // list adds nothing.
        if (binding.detailLabel.childCount > 0) return
        if (labels.isNullOrEmpty()) return
        binding.detailLabel.removeAllViews()

        labels.forEach { label ->
            // type 0 labels are not shown
            if (label.type == 0) return@forEach

            // Each label is inflated off the main thread and added to the container in its
            // completion callback, with a generated view id.
            AsyncLayoutInflater(requireContext()).inflate(
                R.layout.item_product_label,
                binding.detailLabel,
                object : AsyncLayoutInflater.OnInflateFinishedListener {
                    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                        parent?.run {
                            view.id = ViewCompat.generateViewId()

                            val textLabel = getString(label.label()).toUpperCase(Locale.getDefault())
                            view.findViewById<TextView>(R.id.textLabel).apply {
                                text = textLabel
                            }

                            view.findViewById<ImageFilterView>(R.id.iconLabel).run {
                                val icon = label.icon()
                                setImageResource(icon ?: 0)
                                // A label without an icon keeps the icon's space but hides the
                                // icon, and setImageResource(0) clears any image.
                                visibility = if (icon == null) View.INVISIBLE else View.VISIBLE
                            }

                            if (view is MaterialCardView) {
                                // The card background color is applied only when the inflated root
                                // is a MaterialCardView.
                                view.setCardBackgroundColor(label.colorInProduct(requireContext()))
                            }

                            addView(view)
                        }
                    }
                }
            )
        }
    }

    private val totalFee: Double
        get() {
            // For example, with a unit price of 5.0, selected options summing to 1.5 and a
            // quantity of 2, the result is 13.0; with a unit price of 2.0 and options summing to
            // -3.0 the sum is negative, so the result is 0.0.
            var sumFee = 0.0

            _optionsSelected.forEach {
                sumFee += it.calculatorSelectedPrices()
            }

            return if (_unitPrice + sumFee < 0) {
                0.0 * totalProduct
            } else {
                (_unitPrice + sumFee) * totalProduct
            }
        }

    /**
     * Shows a snackbar saying that the maximum number of selectable items has been reached.
     */
    fun showMaximumPickOption() {
        showSnackBar(
            binding.root,
            R.string.product_detail_reach_to_max_item_select
        )
    }

    private fun showPopupReminderRestaurantIsClosingTime(popBackStack: Boolean = false) {
        NotifyConfirmSheet()
            .setContentDisplay(
                getString(R.string.cart_can_not_add_product_to_cart_cuz_restaurant_is_closed)
            )
            .setOnSubmitListener {
                // Submitting only closes this sheet, so the product dialog stays open.
                it.dismiss()
            }
            .show(childFragmentManager, "NotifyConfirmSheet")
    }


    companion object {
        const val TAG = "ProductDetailDialogFragment"

        /**
         * Builds a fragment whose arguments bundle is filled by the caller's lambda; onCreate
         * reads the "cart.restaurant_detail" and "product.id" keys from it.
         */
        fun withArguments(argsBuilder: Bundle.() -> Unit): ProductDetailDialogFragment {
            val fragment = ProductDetailDialogFragment()
            val bundle = Bundle()
            argsBuilder.invoke(bundle)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns this, so the call can be chained with the other setters while the dialog is being
     * built.
     */
    fun setOnAddProductListener(onAddProductListener: ((Dialog) -> Unit)): ProductDetailDialogFragment {
        _onAddProductListener = onAddProductListener
        return this
    }

    /**
     * Stores the callback that receives filterProductByDelivery after saves in Delivery mode, and
     * returns this for chaining.
     */
    fun setOnProductCallBackListener(productDetail: IProductDetail): ProductDetailDialogFragment {
        _iProductDetail = productDetail
        return this
    }
}
