package be.weltedex.feature.home.tabCart.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import be.weltedex.base.BaseStateVM
import be.weltedex.cart.CartManager
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.request.order.OrderCreateOption
import be.weltedex.data.model.request.order.OrderCreateProduct
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.data.model.response.cart.Cart
import be.weltedex.data.model.response.cart.CartItem
import be.weltedex.data.model.response.cart.CartTimeslot
import be.weltedex.data.model.response.cart.calculatorItemDiscount
import be.weltedex.data.model.response.payment.OnlinePaymentCombine
import be.weltedex.data.model.response.payment.PaymentMethod
import be.weltedex.data.model.response.payment.PaymentMethodItem
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.source.repository.Repository
import java.time.Clock
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The cart tab (one per activity): the stored cart with its totals, coupon, reward and suggestions,
 * and the order step (tab 1): day, time slot, payment method and placing the order.
 */
class HomeTabCartVM(private val repository: Repository, val cartManager: CartManager) :
    BaseStateVM<HomeTabCartState>(HomeTabCartState()),
    CartFlowOwner, LoadPaymentMethodOwner, MyRedeemOwner, ProductsSuggestionOwner, TimeSlotOfDateAndTypeOwner {
    override val vm get() = this
    override val deliveryMode get() = cartDetail?.deliveryMode() ?: PickUpOptionsType.Delivery

    val _cartDetail = MutableLiveData<Cart?>()
    val cartDetailLiveData: LiveData<Cart?> get() = _cartDetail
    val cartDetail: Cart? get() = _cartDetail.value
    val _productSuggestions = MutableLiveData<List<Product>?>()
    val productSuggestions: LiveData<List<Product>?> get() = _productSuggestions
    private val _tabCart = MutableLiveData(0)
    /** The cart tab shown: 0 = the products, 1 = the order step. */
    val tabCart: LiveData<Int> get() = _tabCart
    /** The payment link of an online order just placed. */
    val paymentLink = SingleLiveEvent<String>()
    /** An order placed to pay on receipt. */
    val orderPlaced = SingleLiveEvent<Any>()

    /** 0 while suggestions are offered for the cart. */
    var pageIndex = 0
    var startTime = 0L
    var hideScreen = false
    var gotoOrder = false
    /** Where the order step's "now" comes from. */
    var clock: Clock = Clock.systemDefaultZone()

    init {
        viewModelScope.launch {
            val collector = CartFlowCollector(this@HomeTabCartVM)
            repository.getCart().collect { cart ->
                collector.emit(cart)
                _state.value = stateValue.copy(groupOrderDetail = cart?.groupOrder?.takeIf { cart.isGroupOrderMode() })
                if (cart != null && pageIndex == 0) cart.cartItems?.firstOrNull()?.products?.categoryID?.let(::getProductsSuggestion)
            }
        }
    }

    /** Back to the state of no cart: no delivery row. */
    fun resetState() {
        _state.value = HomeTabCartState(deliverFee = null)
    }

    /**
     * Shows cart tab [tab]: the products ask for the signed-in user's redeemed reward, which goes into
     * the cart while usable (unless taken off this cart); the order step starts at today.
     */
    fun enableTabCart(tab: Int) {
        _tabCart.value = tab
        if (tab == 0) {
            viewModelScope.launch {
                if (cartManager.getCart() == null || cartManager.rewardValidate?.isEmpty() == true || repository.getUser().first() == null) return@launch
                repository.getMyRedeem().onEach { (it as? Resource.Success)?.data?.first?.let { reward -> cartManager.loyaltyDetail = reward } }
                    .collect(MyRedeemCollector(this@HomeTabCartVM))
            }
        } else {
            viewModelScope.launch { repository.getPaymentMethods().collect(LoadPaymentMethodCollector(this@HomeTabCartVM)) }
            selectDay(LocalDate.now(clock))
        }
    }

    fun clearSelectedDateTime() {
        _state.value = stateValue.copy(daySelected = null, timeSelected = null, timeSlotsOrigin = null, timeSlots = null, timeSlotsDisplay = null, timeSlotPage = 0)
    }

    fun getProductsSuggestion(categoryId: Long) {
        viewModelScope.launch { repository.getProductsSuggestion(categoryId).collect(ProductsSuggestionCollector(this@HomeTabCartVM)) }
    }

    /** Checks [code] with the server; a valid one goes into the cart when [apply]. */
    fun validateCouponCode(code: String, apply: Boolean) {
        viewModelScope.launch {
            repository.validateCartCoupon(code).collect { rs ->
                _state.value = when (rs) {
                    Resource.Loading -> stateValue.copy(isLoading = true)
                    is Resource.Error -> stateValue.copy(isLoading = false, couponCode = code, couponCodeValid = false, couponCodeDetail = null, couponCodeProductValid = null)
                    is Resource.Success -> {
                        val (coupon, valid) = rs.data!!
                        if (apply) {
                            cartManager.getCart()?.apply { couponCode = code; couponDetail = coupon; couponValidate = valid }
                            cartManager.save()
                        }
                        stateValue.copy(isLoading = false, couponCode = code, couponCodeValid = true, couponCodeDetail = coupon, couponCodeProductValid = true in valid.values)
                    }
                }
            }
        }
    }

    fun removeCouponCode() {
        cartManager.getCart()?.apply { couponCode = null; couponDetail = null; couponValidate = null }
        cartManager.save()
        _state.value = stateValue.copy(couponCode = null, couponCodeValid = null, couponCodeDetail = null, couponCodeProductValid = null)
    }

    /** Takes the reward off the cart; an empty product check keeps it from being asked for again. */
    fun removeReward() {
        cartManager.loyaltyDetail = null
        cartManager.rewardValidate = emptyMap()
        cartManager.save()
        _state.value = stateValue.copy(reward = null, isApplyReward = false)
    }

    private fun editLine(productId: Long?, createdAt: Long, change: (CartItem) -> Unit) {
        cartManager.getCart()?.cartItems?.firstOrNull { it.products.id == productId && it.createdAt == createdAt }?.let {
            change(it)
            cartManager.save()
        }
    }

    fun removeProduct(productId: Long?, createdAt: Long) = editLine(productId, createdAt, cartManager::removeCartItem)

    fun removeOptionItem(optionId: Long?, productId: Long?, createdAt: Long) = editLine(productId, createdAt) { item ->
        cartManager.updateCartItem(item.copy(options = item.options?.filterNot { it.id == optionId }))
    }

    /** [action] 0 adds one, 1 takes one away (down to one). */
    fun updateItemQuantity(productId: Long?, createdAt: Long, action: Int) = editLine(productId, createdAt) {
        cartManager.updateCartItem(it.copy(quantities = if (action == 0) it.quantities + 1 else maxOf(1, it.quantities - 1)))
    }

    /** Loads the time slots of [day] for the cart's way of ordering, from the first page. */
    fun selectDay(day: LocalDate) {
        _state.value = stateValue.copy(daySelected = day, timeSelected = null, timeSlotPage = 0)
        viewModelScope.launch { repository.getTimeSlots(day.toString()).collect(TimeSlotOfDateAndTypeCollector(this@HomeTabCartVM)) }
    }

    fun getTimeSlotByType(timeslots: List<CartTimeslot>?, pickUpOptionsType: PickUpOptionsType) =
        timeslots?.filter { it.type == pickUpOptionsType.value }

    /** Today's slots from now on; other days' as they are. */
    fun removeTimeSlotBeforeNow(slots: List<CartTimeslot>?, state: HomeTabCartState): List<CartTimeslot>? =
        if (state.daySelected != LocalDate.now(clock)) slots
        else slots?.filter { slot -> slot.time?.let { LocalTime.parse(it) > LocalTime.now(clock) } ?: false }

    /** The slots to page through: in time order, each time once. */
    @Suppress("UNUSED_PARAMETER")
    fun calculateTimeSlot(slots: List<CartTimeslot>?, state: HomeTabCartState) =
        slots?.sortedWith(TimeSlotComparator())?.distinctBy { it.time }

    fun getTimeSlotByPage(page: Int, slots: List<CartTimeslot>?) = slots?.drop(page * TIME_SLOTS_PER_PAGE)?.take(TIME_SLOTS_PER_PAGE)

    /** Shows the next ([step] 1) or previous (-1) page of time slots, if there is one. */
    fun changeTimeSlotPage(step: Int) {
        val page = stateValue.timeSlotPage + step
        val slots = stateValue.timeSlots.orEmpty()
        if (page >= 0 && page * TIME_SLOTS_PER_PAGE < slots.size) {
            _state.value = stateValue.copy(timeSlotPage = page, timeSlotsDisplay = getTimeSlotByPage(page, slots))
        }
    }

    fun selectTime(slot: CartTimeslot) {
        _state.value = stateValue.copy(timeSelected = slot)
    }

    fun selectPaymentMethod(method: PaymentMethod) {
        _state.value = stateValue.copy(paymentMethod = PaymentMethodItem(method.id, method.type))
    }

    /** Invoices are for group orders only. */
    fun handleCreatePaymentMethodData(list: List<PaymentMethod>?) = list?.filter { it.type != PAYMENT_INVOICE }

    /**
     * Orders the cart with the chosen time, payment method and [note]: paid online, the order is
     * kept as the cart's order detail and its payment link published; otherwise the cart is emptied.
     */
    fun placeOrder(note: String?) {
        val cart = cartManager.getCart() ?: return
        val method = stateValue.paymentMethod ?: return
        val time = stateValue.timeSelected?.time?.let { "${stateValue.daySelected} $it" }
        val order = OrderRQ(cart.cartItems?.map { cart.orderProduct(it) }, cart.deliveryMode, time, method.id, note, cart.deliveryAddress?.fullText)
        viewModelScope.launch {
            val call = if (method.type == PAYMENT_ONLINE) repository.createOnlineOrder(order, stateValue.totalFee ?: 0.0) else repository.createOfflineOrder(order)
            call.collect { rs ->
                _state.value = stateValue.copy(isLoading = rs is Resource.Loading)
                when (rs) {
                    Resource.Loading -> {}
                    is Resource.Error -> message.value = rs.message
                    is Resource.Success -> (rs.data as? OnlinePaymentCombine)?.let {
                        cartManager.orderDetail = it.order
                        cartManager.save()
                        paymentLink.value = it.payment
                    } ?: run {
                        repository.destroyCart()
                        enableTabCart(0)
                        orderPlaced.value = rs.data
                    }
                }
            }
        }
    }

    /** The order line of [item]: its chosen option items, discount, and the coupon or else the reward redeemed. */
    private fun Cart.orderProduct(item: CartItem): OrderCreateProduct {
        val discount = calculatorItemDiscount(item)
        val options = item.options.orEmpty().flatMap { o -> o.optionItems.orEmpty().filter { it.isSelected }.map { OrderCreateOption(o.id, it.id) } }
        return OrderCreateProduct(item.products.id, item.quantities, options = options, availableDiscount = item.availableDiscount, discount = discount).also {
            if (couponDetail != null) {
                it.couponID = couponDetail?.id
                it.couponCode = couponCode
            } else {
                it.redeemHistoryId = loyaltyDetail?.rewardData?.id
            }
        }
    }

    companion object {
        const val TIME_SLOTS_PER_PAGE = 8
        const val PAYMENT_ONLINE = "online"
        const val PAYMENT_INVOICE = "invoice"
    }
}
