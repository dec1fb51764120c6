/*
 * Backs a product detail dialog. It holds the ordering context for one product (restaurant,
 * delivery mode, address, group order) and adds the product, with its chosen options and quantity,
 * to the cart. If no cart exists yet, it creates one seeded with that context. After adding, it
 * checks whether the product fits the group order's product list and delivery rules. Most async
 * work is handed to top-level routines that receive this instance and write into its internal
 * holders. Results reach the UI as SingleLiveEvent or StateFlow values exposed as LiveData.
 */
package be.weltedex.feature.product.detail

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import be.weltedex.R
import be.weltedex.base.BaseStateVM
import be.weltedex.cart.CartManager
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.isProductLimit
import be.weltedex.data.model.response.product.isSupportDelivery
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHour
import be.weltedex.data.model.response.workspace.WorkspaceDelivery
import be.weltedex.data.source.repository.Repository
import be.weltedex.data.state.RestaurantValidate
import be.weltedex.feature.home.tabCart.dialog.delivery.AddressType
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ProductDetailDialogVM constructor(
    internal val repository: Repository,
    internal var cartManager: CartManager,
    @ApplicationContext internal val context: Context
) : BaseStateVM<ProductDetailDialogState>(
    ProductDetailDialogState()
) {
    /**
     * Caller-set context fields. saveOrUpdateCart copies them only into a newly created cart, so
     * changing them later does not alter a cart that already exists.
     */
    var groupOrder: Group? = null
    internal var _openingHourSetting: List<WorkSpaceOpeningHour>? = null
    var deliveryAddress: PlaceAutocomplete? = null
    var restaurant: Restaurant? = null
    var deliveryMode: PickUpOptionsType? = null
    /** The restaurant's delivery terms at [deliveryAddress], once checked. */
    var workspaceDelivery: WorkspaceDelivery? = null
    internal var _restaurantDetail: Restaurant? = null

    @AddressType
    var deliveryAddressType: Int? = null
    internal val _validateRestaurantState: SingleLiveEvent<RestaurantValidate> =
        SingleLiveEvent(RestaurantValidate())
    val validateRestaurantLiveData: LiveData<RestaurantValidate> get() = _validateRestaurantState
    val restaurantIsClosedResult = ResultCallbacks<RestaurantOpen>()
    /**
     * Holds -1 until productId is assigned. checkIfProductSupportGroup compares group products
     * against this value, not against stateValue.productDetail.
     */
    internal var _productId: MutableStateFlow<Long> = MutableStateFlow(-1L)
    internal val _popupGroupOrderShow: SingleLiveEvent<Pair<Boolean, List<WorkSpaceOpeningHour>>> =
        SingleLiveEvent()
    internal val _likeProduct: SingleLiveEvent<Pair<Boolean, Product>> =
        SingleLiveEvent(null)
    internal val _showPopupSelectAddress: SingleLiveEvent<Pair<Boolean, Boolean>> =
        SingleLiveEvent(null)
    internal val _showPopupNotifyConfirmDelivery: MutableStateFlow<Boolean?> =
        MutableStateFlow(null)
    private val _openingHour: MutableStateFlow<Pair<Boolean, Boolean>?> = MutableStateFlow(null)
    private val _popupNotSupportDelivery: SingleLiveEvent<Boolean> = SingleLiveEvent(null)
    /**
     * The non-null assertion depends on _validateRestaurantState having been created with an
     * initial RestaurantValidate.
     */
    internal val validateRestaurantValue: RestaurantValidate get() = _validateRestaurantState.value!!
    /**
     * Emits true whenever the repository's user flow yields a non-null user.
     */
    val isLogin: LiveData<Boolean> = repository.getUser().map { it != null }.asLiveData()

    init {
        // Loading starts as soon as the instance is created, before any caller has set productId
        // or the context fields.
        viewModelScope.launch { loadInitialState(this@ProductDetailDialogVM) }
    }

    val openingHourLiveData get() = _openingHour.asLiveData()
    val openingHours get() = _popupGroupOrderShow.value?.second
    /**
     * Stays false until a group-order popup event has been posted.
     */
    val isGroupOpeningEnable get() = _popupGroupOrderShow.value?.first ?: false
    val groupOrderShowLiveData: LiveData<Pair<Boolean, List<WorkSpaceOpeningHour>>> get() = _popupGroupOrderShow
    val showPopupNotifyConfirmDelivery get() = _showPopupNotifyConfirmDelivery.asLiveData()
    val showPopupSelectAddressLiveData: LiveData<Pair<Boolean, Boolean>> get() = _showPopupSelectAddress
    val popupNotSupportDelivery: LiveData<Boolean> get() = _popupNotSupportDelivery
    val likeProductLiveData: LiveData<Pair<Boolean, Product>> get() = _likeProduct

    var productId: Long
        get() = _productId.value
        set(value) {
            _productId.value = value
        }

    fun toggleLikeProduct() {
        viewModelScope.launch { toggleLikeProductRoutine(this@ProductDetailDialogVM) }
    }

    // listener receives (added to cart, product supports delivery, product allowed in group order)
    fun saveOrUpdateCart(
        options: List<OptionResponse>,
        quantities: Int,
        listener: (Boolean?, Boolean?, Boolean?) -> Unit
    ) {
        // Reads restaurant once into a local so it can be smart-cast and used inside the
        // coroutine.
        val restaurant = restaurant
        val productDetail = stateValue.productDetail
        // The listener's first argument is false only on this early exit, when nothing was added.
        if (productDetail == null || restaurant == null) {
            listener(false, null, null)
            return
        }

        viewModelScope.launch {
            // Only the first add seeds the cart with delivery mode, address type, address,
            // grouping and workspaceDelivery.
            if (cartManager.getCart() == null) {
                cartManager.createEmptyCart(restaurant)
                cartManager.deliveryMode = deliveryMode
                cartManager.addressType = deliveryAddressType
                cartManager.deliveryAddress = deliveryAddress
                cartManager.grouping = groupOrder
                cartManager.getCart()?.workspaceDelivery = workspaceDelivery
            }
            cartManager.addCartItem(CartItem(productDetail).apply {
                // Options are stored ordered by their index, whatever order the caller passed.
                this.options = options.sortedBy { it.index }
                this.quantities = quantities
            })
            // The item is saved before any support check runs. The listener's first argument is
            // therefore true even when a later check reports false.
            cartManager.save()
            // Group path, for example: if the product is in the group's list and the group
            // supports delivery, the category check's result becomes the second argument. If the
            // product is not in the list, the listener gets (true, null, false).
            if (groupOrder != null && isProductLimit(groupOrder) && deliveryMode == PickUpOptionsType.GroupOrder) {
                checkIfProductSupportGroup { supportGroup ->
                    if (supportGroup == true && (groupOrder?.isSupportDelivery != true)) {
                        listener(true, true, supportGroup)
                    } else if (supportGroup == true && (groupOrder?.isSupportDelivery == true)) {
                        checkCategorySupportDelivery { listener(true, it, supportGroup) }
                    } else {
                        listener(true, null, supportGroup)
                    }
                }
            } else {
                // For a delivery mode not handled in checkIfProductSupportDelivery, the callback
                // is never invoked, so the listener is never called.
                checkIfProductSupportDelivery {
                    listener(true, it, null)
                }
            }
        }
    }

    fun checkCartBelongTo() {
        val productDetail = stateValue.productDetail ?: return
        viewModelScope.launch { checkCartBelongToRoutine(this@ProductDetailDialogVM, productDetail) }
    }

    /**
     * Sets isShowClearCartView, destroys the cart, and keeps the view shown for 200 ms. It then
     * hides the view and calls addToCart inside the same coroutine.
     */
    fun clearOldCart(addToCart: () -> Unit) {
        viewModelScope.launch {
            _state.value = stateValue.copy(isShowClearCartView = true)
            repository.destroyCart()
            delay(200)
            _state.value = stateValue.copy(isShowClearCartView = false)
            addToCart.invoke()
        }
    }


    fun checkRestaurantIsClosed() {
        val restaurantId = restaurant?.id

        if (restaurantId == null) {
            // Without a restaurant id no query is made, and the closed-restaurant message is
            // posted directly.
            message.postValue(context.getString(R.string.cart_can_not_add_product_to_cart_cuz_restaurant_is_closed))
            return
        }

        viewModelScope.launch { checkRestaurantIsClosedRoutine(this@ProductDetailDialogVM, restaurantId) }
    }

    internal fun checkIfProductSupportGroup(callBack: (Boolean?) -> Unit) {
        // When these conditions fail, the method returns without ever calling callBack.
        // saveOrUpdateCart tests the same conditions first, so its call always gets an answer.
        if (!isProductLimit(groupOrder) || groupOrder == null || deliveryMode != PickUpOptionsType.GroupOrder) return
        // Matches by id. A null or empty group product list yields false.
        callBack((groupOrder?.products ?: emptyList()).map { it.id }.contains(productId))
    }

    internal fun checkIfProductSupportDelivery(callBack: (Boolean?) -> Unit) {
        // Null and TakeAway always pass. Delivery always runs the category check. GroupOrder runs
        // the category check only when the group supports delivery.
        when (deliveryMode) {
            null -> {
                callBack(true)
            }

            PickUpOptionsType.TakeAway -> {
                callBack(true)
            }

            PickUpOptionsType.Delivery -> {
                checkCategorySupportDelivery(callBack)
            }

            PickUpOptionsType.GroupOrder -> {
                if (groupOrder?.isSupportDelivery == true) {
                    checkCategorySupportDelivery(callBack)
                } else {
                    callBack(true)
                }
            }

            else -> Unit
        }
    }

    /**
     * Asynchronous: callBack is invoked later by the routine, not before this method returns.
     */
    internal fun checkCategorySupportDelivery(callBack: (Boolean?) -> Unit) {
        viewModelScope.launch { checkCategorySupportDeliveryRoutine(this@ProductDetailDialogVM, callBack) }
    }

    /**
     * The routine runs only when a restaurant id and a place are both present. Otherwise the
     * confirm-delivery popup flag is set to true.
     */
    fun validateDeliver(place: PlaceAutocomplete?) {
        val restaurantId = restaurant?.id
        if (restaurantId != null && place != null) {
            viewModelScope.launch { validateDeliverRoutine(this@ProductDetailDialogVM, restaurantId, place) }
        } else {
            _showPopupNotifyConfirmDelivery.value = true
        }
    }

    fun getProductDetail() {
        // The routine reads the current productId, so productId should be assigned before this is
        // called.
        viewModelScope.launch { getProductDetailRoutine(this@ProductDetailDialogVM) }
    }
}
