/*
 * Drives the cart tab: it lists cart items, shows the coupon, reward and group discount rows with
 * totals, and decides whether the next button is enabled. Data comes from the activity-scoped
 * HomeTabCartVM through two paths. The cart detail LiveData fills the list, the note and coupon
 * fields, the button state and the availability message. The state object feeds render for the
 * price rows. Row actions and coupon input call back into the view model, and removals first pass
 * through a confirmation sheet. A keyboard height provider is started in initViews, observed only
 * between onResume and onPause, and closed in onDestroy; its height changes resize a spacer view
 * and scroll to the focused field.
 */
package be.weltedex.feature.home.tabCart.tab.products

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import be.weltedex.R
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.extensions.gone
import be.weltedex.coreSDK.extensions.setVisibility
import be.weltedex.coreSDK.extensions.textColor
import be.weltedex.coreSDK.extensions.viewBinding
import be.weltedex.coreSDK.extensions.visible
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.databinding.FragmentTabOneShopBagBinding
import be.weltedex.extensions.showSnackBar
import be.weltedex.feature.home.manager.IHomeNavigation
import be.weltedex.feature.home.tabCart.manager.HomeTabCartState
import be.weltedex.feature.home.tabCart.manager.HomeTabCartVM
import be.weltedex.feature.home.tabCart.suggestion.ProductsSuggestionBottomSheet
import be.weltedex.feature.logout.ConfirmBottomFragment
import be.weltedex.template.utils.mixColor
import be.weltedex.utils.keyboard.KeyboardHeightObserver
import be.weltedex.utils.keyboard.KeyboardHeightProvider
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.color.MaterialColors
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

@AndroidEntryPoint
class TabOneShopBagFragment :
    BaseFragmentLegacy<HomeTabCartVM, HomeTabCartState, FragmentTabOneShopBagBinding>(R.layout.fragment_tab_one_shop_bag),
    KeyboardHeightObserver {
    /**
     * Created in initViews and closed in onDestroy; it is nullable so that a re-run of initViews
     * can close the previous provider before replacing it.
     */
    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    /**
     * Assigned in onAttach only when the host implements IHomeNavigation and cleared in onDetach;
     * callers use ?. so navigation is skipped when no host is set.
     */
    var iNavigation: IHomeNavigation? = null
    /**
     * Non-null once a suggestion sheet has been shown for the current view, which blocks
     * showProductSuggestions from opening a second one; onDestroyView resets it.
     */
    var productsSuggestionBottomSheetDialog: ProductsSuggestionBottomSheet? = null
    /**
     * These notNull delegates throw IllegalStateException if read before initViews assigns them,
     * so render must not run before initViews.
     */
    private var textColorNormal by Delegates.notNull<Int>()
    private var textColorHint by Delegates.notNull<Int>()
    private var textColorError by Delegates.notNull<Int>()
    /**
     * Built lazily once per fragment instance and reused across view re-creation; the four lambdas
     * route row actions (remove item, plus, minus, remove option) to the fragment methods below.
     */
    private val adapter by lazy {
        CartAdapter(
            {
                removeProduct(it)
            },
            {
                plusCartItemQuantity(it)
            },
            {
                minusCartItemQuantity(it)
            },
            { cartItem, it ->
                removeOptionItem(cartItem, it)
            },
        )
    }

    /**
     * With requireActivity as the owner, every fragment of the same activity shares one view
     * model, so cart state outlives this tab's view.
     */
    override val viewModel by viewModels<HomeTabCartVM>(ownerProducer = { requireActivity() })
    override val binding: FragmentTabOneShopBagBinding by viewBinding(
        FragmentTabOneShopBagBinding::bind,
    )

    override fun initViews() {
        // Colors are resolved from theme attributes on the root view, so render can switch the
        // coupon field between normal, hint and error colors without fixed values.
        textColorNormal = MaterialColors.getColor(binding.root, android.R.attr.textColor)
        textColorError = MaterialColors.getColor(binding.root, R.attr.colorError)
        textColorHint = MaterialColors.getColor(binding.root, android.R.attr.textColorHint)

        binding.listData.adapter = adapter

        binding.btnValidateCode.setOnClickListener {
            KeyboardUtils.hideSoftInput(binding.textFieldCoupon)
            validateCouponCode()
        }
        // IME Done goes through performClick so the keyboard action and the button share one path;
        // returning true consumes Done, and every other action returns false for default handling.
        binding.textFieldCoupon.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(binding.textFieldCoupon)
                binding.btnValidateCode.performClick()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        binding.textFieldCoupon.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The button is enabled only for non-blank text, so "   " disables it; emptying
                // the field drops the coupon only while the field has focus, so text set
                // programmatically while it is unfocused, as the cart observer does, does not
                // remove it.
                override fun afterTextChanged(s: Editable?) {
                    val code = s?.toString()
                    binding.btnValidateCode.isEnabled = !code.isNullOrBlank()
                    if (code.isNullOrEmpty() && binding.textFieldCoupon.hasFocus()) {
                        viewModel.removeCouponCode()
                    }
                }
            },
        )
        // Tapping a displayed discount value removes that coupon or reward.
        binding.textValueCoupon.setOnClickListener {
            viewModel.removeCouponCode()
        }
        binding.textValueReward.setOnClickListener {
            viewModel.removeReward()
        }
        // The coupon check runs first; if the restaurant group has a closingSoon message,
        // navigation waits for the warning dialog's callback. If the host is not a BaseActivity,
        // the as? cast yields null and neither the dialog nor navigation happens.
        binding.btnNext.setOnClickListener {
            checkCouponValid {
                if (viewModel.cartDetail?.restaurant?.group?.closingSoon != null) {
                    (requireActivity() as? BaseActivity<*, *, *>)?.showWarningDialog?.invoke(
                        getString(R.string.popup_closing_soon_title),
                        viewModel.cartDetail?.restaurant?.group?.closingSoon,
                    ) {
                        iNavigation?.onGoTabOrderEvent()
                    }
                } else {
                    iNavigation?.onGoTabOrderEvent()
                }
            }
        }
        // start is posted to the root view's queue so it runs after initViews returns rather than
        // during view setup; the !! holds because the provider was assigned just above.
        keyboardHeightProvider?.close()
        keyboardHeightProvider = KeyboardHeightProvider(requireActivity())
        binding.root.post {
            keyboardHeightProvider!!.start()
        }
        prepareDataForDebugMode()
    }

    /**
     * Only an explicit false blocks; null (not checked yet) and true both run nextPage. For
     * example, false shows the snackbar and stays on the page.
     */
    private fun checkCouponValid(nextPage: () -> Unit) {
        if (viewModel.stateValue.couponCodeProductValid == false) {
            showSnackBar(
                binding.root,
                R.string.coupon_discount_does_not_apply_in_cart,
            )
        } else {
            nextPage()
        }
    }

    override fun observeVM() {
        // The cart observer is registered before the suggestion observer.
        registerCartFlowObserver()
        registerProductSuggestionsObserver(viewModel.productSuggestions)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeNavigation) {
            iNavigation = context
        }
    }

    override fun onResume() {
        super.onResume()
        // lifecycleScope runs on the main dispatcher immediately, so enableTabCart executes before
        // the three flag resets below, and clearSelectedDateTime follows about 150 ms later unless
        // the fragment is destroyed first.
        lifecycleScope.launch {
            viewModel.enableTabCart(0)
            delay(150)
            viewModel.clearSelectedDateTime()
        }
        viewModel.startTime = 0L
        viewModel.hideScreen = false
        viewModel.gotoOrder = false
        // Attaching the observer here and detaching it in onPause means keyboard heights are
        // delivered only while the fragment is resumed.
        keyboardHeightProvider?.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider?.setKeyboardHeightObserver(null)
    }

    override fun onDetach() {
        super.onDetach()
        iNavigation = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        productsSuggestionBottomSheetDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHeightProvider?.close()
    }

    private fun registerProductSuggestionsObserver(productSuggestions: LiveData<List<Product>?>) {
        productSuggestions.observe(viewLifecycleOwner) {
            // A null or empty list sets pageIndex to 1, and because showProductSuggestions
            // requires pageIndex 0, no sheet opens after that.
            if (it.isNullOrEmpty()) {
                viewModel.pageIndex = 1
            } else {
                showProductSuggestions(it)
            }
        }
    }

    override fun render(state: HomeTabCartState) {
        // Loading states are skipped, so the previous values stay on screen. The error text needs
        // valid=false with productValid not false; for example, valid=false with
        // productValid=false shows no error text, and that case is handled by the snackbar in
        // checkCouponValid instead.
        if (state.isLoading) return
        val isCouponInvalid = state.couponCodeValid == false && state.couponCodeProductValid != false
        val isCouponApplied = state.couponCode != null &&
            state.couponCodeValid == true &&
            state.couponCodeDetail != null &&
            state.couponCodeProductValid != false
        binding.textCodeError.setVisibility(isCouponInvalid)
        binding.textTotalValue.post {
            binding.textTotalValue.text = getString(R.string.format_price, state.totalFee ?: 0.0)
        }
        // The text color turns red only when productValid is exactly true, but the background
        // turns to the error drawable whenever valid is false; for example, valid=false with
        // productValid=null gives an error background with normal text.
        if (state.couponCodeValid == false && state.couponCodeProductValid == true) {
            binding.textFieldCoupon.setTextColor(textColorError)
            binding.textFieldCoupon.setHintTextColor(textColorError)
        } else {
            binding.textFieldCoupon.setTextColor(textColorNormal)
            binding.textFieldCoupon.setHintTextColor(textColorHint)
        }
        if (state.couponCodeValid == false) {
            binding.textFieldCoupon.setBackgroundResource(R.drawable.bg_textfield_error_theme_2)
        } else {
            binding.textFieldCoupon.setBackgroundResource(R.drawable.bg_textfield_radius_6)
        }
        // The code entry block is hidden only while a coupon counts as applied under the four
        // conditions above.
        if (isCouponApplied) {
            binding.validateCodeBlock.gone()
        } else {
            binding.validateCodeBlock.visible()
        }
        if (state.couponCodeDetail != null) {
            binding.textCouponDiscountBlock.visible()
            binding.textValueCoupon.text = getString(R.string.format_sub_price, state.couponDiscount ?: 0.0)
        } else {
            binding.textCouponDiscountBlock.gone()
            binding.textValueCoupon.text = null
        }
        // A coupon detail takes precedence: it hides the reward row, and either a coupon or an
        // applied reward hides the group discount row.
        if (state.reward != null && state.couponCodeDetail == null && state.isApplyReward) {
            binding.textRewardDiscountBlock.visible()
            binding.textValueReward.text = getString(R.string.format_sub_price, state.rewardDiscount ?: 0.0)
        } else {
            binding.textRewardDiscountBlock.gone()
            binding.textValueReward.text = null
        }
        // A group order counts as discounted unless its discount type is 0
        val groupDiscountType = state.groupOrderDetail?.discountType
        // A null discountType still counts as a discount: with groupOrderDetail present and
        // discountType null, null != 0 is true.
        val hasGroupDiscount = state.groupOrderDetail != null && groupDiscountType != 0
        if (hasGroupDiscount && !state.isApplyReward && state.couponCodeDetail == null) {
            binding.textGroupDiscountBlock.visible()
            binding.textValueGroup.text = getString(R.string.format_sub_price, state.groupDiscount ?: 0.0)
        } else {
            binding.textGroupDiscountBlock.gone()
            binding.textValueGroup.text = null
        }
        // The subtotal row is hidden only when no discount row and no delivery fee can appear; any
        // one of them shows productPrice as the subtotal.
        if (state.couponCodeDetail == null && state.deliverFee == null && !state.isApplyReward && !hasGroupDiscount) {
            binding.textSubtotalBlock.gone()
            binding.textValueSubtotal.text = null
        } else {
            binding.textSubtotalBlock.visible()
            binding.textValueSubtotal.text = getString(R.string.format_price, state.productPrice ?: 0.0)
        }
        if (state.deliverFee != null) {
            binding.textDeliverFeeBlock.visible()
            binding.textDeliverValue.text = getString(R.string.format_price, state.deliverFee)
        } else {
            binding.textDeliverFeeBlock.gone()
            binding.textDeliverValue.text = null
        }
    }

    override fun layoutColorChange(templateColor: Int?, groupColor: Int?): Int? {
        return requireContext().mixColor(templateColor, groupColor)
    }

    private fun removeProduct(cartItem: CartItem) {
        confirmRemove {
            if (it) {
                // Items are identified by product id together with createdAt, so two lines of the
                // same product are told apart by their creation time.
                viewModel.removeProduct(cartItem.products.id, cartItem.createdAt)
            }
        }
    }

    private fun removeOptionItem(cartItem: CartItem, optionResponse: OptionResponse) {
        confirmRemove {
            if (it) {
                viewModel.removeOptionItem(optionResponse.id, cartItem.products.id, cartItem.createdAt)
            }
        }
    }

    /**
     * The dialog reads its title and button label from these argument keys; the callback receives
     * the user's choice, and nothing is removed unless it is true.
     */
    private fun confirmRemove(confirm: (Boolean) -> Unit) {
        ConfirmBottomFragment()
            .apply {
                arguments = Bundle().apply {
                    putString("confirm.title", this@TabOneShopBagFragment.getString(R.string.cart_confirm_delete))
                    putString("confirm.accept_button_title", this@TabOneShopBagFragment.getString(R.string.btn_remove_cart_item))
                }
            }.setOnClickListener { confirm(it) }
            .show(childFragmentManager, "")
    }

    fun plusCartItemQuantity(cartItem: CartItem) {
        // Plus passes 0 and minus passes 1 as the third argument, so swapping the values swaps
        // what the two buttons do.
        viewModel.updateItemQuantity(cartItem.products.id, cartItem.createdAt, 0)
    }

    fun minusCartItemQuantity(cartItem: CartItem) {
        viewModel.updateItemQuantity(cartItem.products.id, cartItem.createdAt, 1)
    }

    /**
     * A null category, including a null item, ends the suggestion flow by setting pageIndex to 1
     * after the coupon check; otherwise it requests more suggestions, which arrive again through
     * the productSuggestions observer.
     */
    private fun getProductSuggestions(firstCartItem: CartItem?) {
        val categoryID = firstCartItem?.products?.categoryID
        if (categoryID == null) {
            checkCouponValid {
                viewModel.pageIndex = 1
            }
        } else {
            viewModel.getProductsSuggestion(categoryID)
        }
    }

    private fun showProductSuggestions(products: List<Product>) {
        if (productsSuggestionBottomSheetDialog != null) return
        if (viewModel.pageIndex != 0) return
        // Cancel asks for more suggestions based on the first shown product's category, wrapped as
        // a CartItem, while Next ends the flow. Because the field stays set, no further sheet
        // opens for this view.
        productsSuggestionBottomSheetDialog = ProductsSuggestionBottomSheet().also {
            it.withProducts(products)
                .setOnCancelListener {
                    getProductSuggestions(products.firstOrNull()?.let { CartItem(it) })
                }
                .setOnNextListener {
                    getProductSuggestions(null)
                }
                .show(childFragmentManager, "ViewCartSheetFragment")
        }
    }

    private fun validateCouponCode() {
        // Null text returns early and blank text is ignored; the code is trimmed before
        // validation, so " ABC " is sent as "ABC".
        val code = binding.textFieldCoupon.text?.toString() ?: return
        if (code.isBlank().not()) {
            viewModel.validateCouponCode(code.trim(), true)
        }
    }

    private fun registerCartFlowObserver() {
        // Each emission replaces the adapter's list with a mutable copy and overwrites the note
        // and coupon fields; the coupon setText also fires the text watcher above.
        viewModel.cartDetailLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                it.cartItems?.let { items -> adapter.setNewInstance(items.toMutableList()) }

                binding.textFieldNote.setText(it.note)
                binding.textFieldCoupon.setText(it.couponCode)

                if (it.allProductValidAvailable() && it.allProductGroupValid()) {
                    val stateValue = viewModel.stateValue
                    when (it.deliveryMode()) {
                        PickUpOptionsType.Delivery -> {
                            if (it.allProductValidDelivery()) {
                                // A null price or minimum counts as 0.0; for example, a price of
                                // 12.0 against a minimum of 15.0 disables the button, and a
                                // missing minimum leaves it enabled.
                                binding.btnNext.isEnabled = (viewModel.stateValue.productPrice ?: 0.00) >= (viewModel.stateValue.minDeliveryPrice ?: 0.00)
                                if (stateValue.minDeliveryPrice != null) {
                                    binding.textCostMinimumDescription.visible()
                                    binding.textCostMinimumDescription.textColor(R.color.grey_500_CART)
                                    val htmlText = getString(
                                        R.string.cart_validate_minimum_order_deliver,
                                        viewModel.cartDetail?.restaurant?.name ?: "",
                                        stateValue.minDeliveryPrice,
                                    )
                                    binding.textCostMinimumDescription.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                } else {
                                    binding.textCostMinimumDescription.gone()
                                }
                            } else {
                                binding.btnNext.isEnabled = false
                                setTextNotAvailableForShip()
                            }
                        }

                        PickUpOptionsType.TakeAway -> {
                            // For take-away, the button is enabled exactly when every product
                            // passes the delivery check, and no message is shown.
                            binding.btnNext.isEnabled = it.allProductValidDelivery()
                            binding.textCostMinimumDescription.gone()
                        }

                        PickUpOptionsType.GroupOrder -> {
                            // The button is enabled first and turned off only when some product
                            // fails the delivery check.
                            binding.btnNext.isEnabled = true
                            if (it.allProductValidDelivery()) {
                                binding.textCostMinimumDescription.gone()
                                binding.textCostMinimumDescription.textColor(R.color.grey_500_CART)
                            } else {
                                binding.btnNext.isEnabled = false
                                setTextNotAvailableForShip()
                            }
                        }

                        else -> {
                        }
                    }
                } else {
                    // The group-invalid message takes priority over the general unavailable one
                    // when both checks fail.
                    binding.btnNext.isEnabled = false
                    if (it.allProductGroupValid().not()) {
                        setTextGroupNotAvailable()
                    } else {
                        setTextNotAvailable()
                    }
                }
            }
        }
    }

    /**
     * The three message helpers share the visible state and orange color and differ only in their
     * string.
     */
    private fun setTextNotAvailableForShip() {
        binding.textCostMinimumDescription.visible()
        binding.textCostMinimumDescription.textColor(R.color.deep_orange_700)
        binding.textCostMinimumDescription.text = getString(R.string.cart_product_is_not_available_for_now)
    }

    private fun setTextNotAvailable() {
        binding.textCostMinimumDescription.visible()
        binding.textCostMinimumDescription.textColor(R.color.deep_orange_700)
        binding.textCostMinimumDescription.text = getString(R.string.cart_product_are_not_available)
    }

    private fun setTextGroupNotAvailable() {
        binding.textCostMinimumDescription.visible()
        binding.textCostMinimumDescription.textColor(R.color.deep_orange_700)
        binding.textCostMinimumDescription.text = getString(R.string.cart_group_product_are_not_available)
    }

    /**
     * The spacer height is |screenHeight − keyboardHeight − button top| plus the navigation bar
     * plus 8dp. For example, with a screen of 2000, a keyboard of 800, a button top of 1800, a bar
     * of 126 and 8dp of 24 px: 600 + 126 + 24 = 750 px. A zero height collapses the spacer.
     */
    override fun onKeyboardHeightChanged(keyboardHeight: Int, orientation: Int) {
        val screenHeight: Int = ScreenUtils.getScreenHeight()
        val buttonBottomRect = Rect()
        binding.btnNext.getGlobalVisibleRect(buttonBottomRect)
        val curFocusRect = Rect()
        // The focus rectangle is captured before the spacer resizes, so the later scroll targets
        // the focused view's bottom as it was before the layout change.
        binding.root.findFocus()?.getGlobalVisibleRect(curFocusRect)
        val params: LinearLayout.LayoutParams
        if (keyboardHeight > 0) {
            val buttonBottomY = buttonBottomRect.top
            var softInputHeight = abs(screenHeight - keyboardHeight - buttonBottomY)
            softInputHeight += navigationBarHeight()
            softInputHeight += ConvertUtils.dp2px(8.0F)
            params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, softInputHeight)
        } else {
            params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        }
        binding.softBottom.layoutParams = params
        binding.softBottom.requestLayout()
        if (keyboardHeight > 0) {
            if (binding.root.findFocus() != null) {
                // The 64 ms delay lets the spacer's layout request run before the scroll.
                binding.cartDetailScrollView.postDelayed(
                    {
                        binding.cartDetailScrollView.smoothScrollTo(0, curFocusRect.bottom)
                    },
                    64,
                )
            }
        }
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun navigationBarHeight(): Int {
        val resources = requireContext().resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return try {
            if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        } catch (e: Throwable) {
            0
        }
    }

    companion object {
        fun newInstance() = TabOneShopBagFragment()
    }

    private fun prepareDataForDebugMode() {
    }
}
