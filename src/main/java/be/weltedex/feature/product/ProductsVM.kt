/*
 * A view model that keeps one RestaurantState for a restaurant menu screen, loads the restaurant
 * detail, coupons, products and holidays into it, and narrows the product categories for group
 * orders, delivery, favorites and search. Repository flows are collected in viewModelScope, and
 * each emission writes a copy of stateValue with the changed fields. originalProducts holds the
 * full filtered menu and categories holds what is shown. Most filters build categories from one of
 * these two lists, and some also overwrite originalProducts. loadData runs from init and reloads
 * everything only when the template restaurant id differs from workspaceId. Before the product
 * detail opens, checkProductTimeSlot checks ordering times.
 */
package be.weltedex.feature.product

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import be.weltedex.R
import be.weltedex.base.BaseStateVM
import be.weltedex.cart.CartManager
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.extensions.toDate
import be.weltedex.coreSDK.extensions.toMillisecond
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.cart.HolidayTime
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.ProductCategory
import be.weltedex.data.model.response.product.isProductLimit
import be.weltedex.data.model.response.product.isSupportDelivery
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHour
import be.weltedex.data.source.repository.Repository
import be.weltedex.template.utils.isAppGeneral
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * screenOpenFrom decides which order model the ASAP time uses: screenOrderModel when it equals
 * ScreenOpenFromType.ASAP.value, otherwise the state's own. workspaceId starts at -1 and is
 * compared with the restaurant id so that loadData can skip reloading. context is used only to
 * read string resources.
 */
class ProductsVM(
    private val repository: Repository,
    private val cartManager: CartManager,
    @ScreenOpenFrom private val screenOpenFrom: Int? = ScreenOpenFromType.MENU.value,
    var workspaceId: Long? = -1,
    private val screenOrderModel: PickUpOptionsType? = null,
    private val context: Context,
) : BaseStateVM<RestaurantState>(RestaurantState()) {

    // group order
    var isGroupOpeningEnable = false
        /**
         * Written only by the group-order branch of checkProductTimeSlot. It is true when today
         * has no non-delivery opening hour or when that hour is not open in the future.
         */
        private set
    /**
     * The group opening check in checkProductTimeSlot runs only while this is non-null. It is a
     * separate list from state.openingHours.
     */
    var openingHours: List<WorkSpaceOpeningHour>? = null
        private set

    // whether the favorites filter is selected
    private var _isLikeProduct = false

    // handle event open product detail
    val isOpenProductDetail = SingleLiveEvent<Boolean>()

    /**
     * A one-shot pair of (coupon is valid, coupon code), emitted after each successful validation
     * answer.
     */
    private val _validateAndApplyCoupon = SingleLiveEvent<Pair<Boolean, String>>()
    val validateAndApplyCouponLiveData: LiveData<Pair<Boolean, String>>
        get() = _validateAndApplyCoupon

    /**
     * Both calls launch coroutines, so the login flag and the restaurant data can arrive in either
     * order.
     */
    init {
        checkLogin()
        loadData()
    }

    /**
     * Each non-null user sets isLogin to true. A null user leaves the flag as it is. Because the
     * collection does not end while the flow emits, later logins are picked up too.
     */
    private fun checkLogin() {
        viewModelScope.launch {
            // Every emission copies the current state, so data loaded meanwhile is kept.
            repository.getUser().collect { user ->
                user?.also {
                    _state.value = stateValue.copy(isLogin = true)
                }
            }
        }
    }

    /**
     * A Loading emission only raises isLoading and skips the rest of that emission. On success,
     * several settings lists are reduced with singleOrNull, so a list that is empty or has more
     * than one element gives null. Opening hours with isDelivery true are dropped, while null and
     * false are kept. On error, only the loading flag is cleared.
     */
    private fun getRestaurantDetail() {
        viewModelScope.launch {
            repository.getRestaurant().collect {
                val loading = it == Resource.Loading
                if (loading) {
                    _state.value = stateValue.copy(isLoading = loading)
                    return@collect
                }
                it.onSuccess { data ->
                    data.data?.also { detail ->
                        val openingHours = detail.openingHours?.filter { item ->
                            item.isDelivery != true
                        }
                        // Same value as the deliverySettings field below. Its day and month feed
                        // selectedDay, and 0 is passed for each when there is no single delivery
                        // setting.
                        val deliverySetting = detail.deliverySettings?.singleOrNull()
                        _state.value = stateValue.copy(
                            isLoading = false,
                            templateRestaurant = detail,
                            pickUpExtra = detail.pickUpExtraOptions,
                            pickUpSetting = detail.pickUpSettings?.singleOrNull(),
                            deliverySettings = detail.deliverySettings?.singleOrNull(),
                            orderTimeSlots = detail.orderTimeSlots?.singleOrNull(),
                            deliveryFeeSettings = detail.deliveryFeeSettings,
                            orderSetting = detail.orderSettings?.singleOrNull(),
                            deliveryFeeExtraOptions = detail.deliveryFeeExtraOptions,
                            openingHours = openingHours,
                            selectedDay = DateUtils.getDfo(
                                deliverySetting?.day ?: 0,
                                deliverySetting?.month ?: 0
                            ),
                            regularOpeningTime = detail.regularOpeningTime
                        )
                    }
                }
                it.onError {
                    _state.value = stateValue.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * Every emission sets isLoading to true only for Loading and replaces coupons with the
     * emission's data without entries whose id is null. An emission with no data sets coupons to
     * null.
     */
    private fun getCoupons() {
        viewModelScope.launch {
            repository.getCoupons().collect {
                _state.value = stateValue.copy(
                    isLoading = it == Resource.Loading,
                    coupons = it.data?.data?.filter { item -> item.id != null }
                )
            }
        }
    }

    /**
     * Holidays are requested only when isAppGeneral() is true, so otherwise the holiday field is
     * never set. An error stores its message in state.
     */
    private fun getHoliday() {
        if (isAppGeneral()) {
            viewModelScope.launch {
                repository.getHoliday().collect {
                    it.onSuccess {
                        processDisplayHoliday(it.data?.data)
                    }
                    it.onError {
                        _state.value = stateValue.copy(
                            isLoading = false,
                            error = it.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads the whole menu and applies the cart's order mode, then the favorites flag, before
     * writing state. A null or empty result clears all three lists. The loop changes the category
     * objects from the response in place, so these changes show through every list that shares
     * them.
     */
    fun getProducts() {
        viewModelScope.launch {
            repository.getProducts(tagIds = null, courseIds = null).collect { value ->
                when (value) {
                    Resource.Loading -> _state.value = stateValue.copy(isLoading = true)
                    is Resource.Success -> {
                        val result = value.data
                        // categories is reassigned later by the group or delivery filters.
                        // originalCategories is a shallow copy of the response list, so it shares
                        // the same category objects and their product changes.
                        var categories: List<ProductCategory>? = result?.data
                        val originalCategories: List<ProductCategory>? = result?.data?.toMutableList()

                        // group is read once, but the mode checks below fetch the cart again.
                        val cart = cartManager.getCart()
                        val group = cart?.groupOrder

                        if (categories.isNullOrEmpty()) {
                            _state.value = stateValue.copy(
                                isLoading = false,
                                originalProducts = null,
                                originalCategories = null,
                                categories = null
                            )
                            return@collect
                        }

                        // Runs before any mode filter, so it changes objects that
                        // originalCategories also holds.
                        categories.onEachIndexed { index, category ->

                            // check delivery
                            if (group?.isSupportDelivery() == true && category.availableDelivery == false) {
                                // For a group order that supports delivery, a category marked not
                                // available for delivery loses all its products.
                                category.products = null
                            }

                            // add flag for all product
                            category.products?.forEach {
                                // Copies the category's two flags onto each of its products, so
                                // product-level code can read them without the category.
                                it.koketteKroket = category.koketteKroket
                                it.favorietFriet = category.favorietFriet
                            }

                            // The first category starts selected and all others are deselected.
                            category.selected = index == 0
                        }

                        // group order type: check group order
                        if (cartManager.getCart()?.isGroupOrderMode() == true) {
                            if (!group?.products.isNullOrEmpty()) {
                                categories = getListProductSupportGroup(
                                    categories, group?.products,
                                    group?.isProductLimit()
                                )
                            }
                        } else if (cartManager.getCart()?.isDeliveryMode() == true) { // delivery mode
                            categories = getListProductSupportDelivery(categories)
                        }

                        // filter favorites dishes
                        if (_isLikeProduct && stateValue.isLogin) {
                            val products = mutableListOf<Product>()
                            categories?.forEach { category ->
                                category.products?.filter { item ->
                                    item.liked == true
                                }?.also { data ->
                                    products.addAll(data)
                                }
                            }
                            // Liked products from all remaining categories are merged in order
                            // into one favorites category. For example, A with liked p1 and B with
                            // liked p2 and p3 give one category holding [p1, p2, p3].
                            val favorites = listOf(
                                ProductCategory(
                                    name = context.getString(R.string.text_favorites),
                                    products = products,
                                    productsFilter = products
                                )
                            )
                            // The screen shows only the favorites category, while productsFilter
                            // and originalProducts keep the full filtered menu for later filters
                            // and search.
                            _state.value = stateValue.copy(
                                isFilterLiked = true,
                                isLoading = false,
                                categories = favorites,
                                productsFilter = categories,
                                originalProducts = categories,
                                originalCategories = originalCategories
                            )
                            return@collect
                        }

                        _state.value = stateValue.copy(
                            isLoading = false,
                            categories = categories,
                            originalProducts = categories,
                            originalCategories = originalCategories
                        )
                    }
                    is Resource.Error -> _state.value = stateValue.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * toMutableList copies only the list. Setting products to null changes the category objects
     * shared with originalProducts.
     */
    private fun filterProductByDelivery() {
        val products = stateValue.originalProducts?.toMutableList()
        products?.forEach { category ->
            if (category.availableDelivery == false) category.products = null
        }

        _state.value = stateValue.copy(isLoading = false, categories = products)
    }

    /**
     * Re-filters the menu with the group's detail from the repository. A null group clears the
     * shown categories without a request.
     */
    fun filterProductsByGroupOrder(group: Group?) {
        viewModelScope.launch {
            group ?: run {
                _state.value = stateValue.copy(isLoading = false, categories = null)
                return@launch
            }
            // Each Loading emission raises isLoading, and an error only clears it.
            repository.getGroupDetail(group.id).collect {
                when (it) {
                    Resource.Loading -> {
                        _state.value = stateValue.copy(isLoading = true)
                    }
                    is Resource.Success -> {

                        // A success without data falls back to the group that was passed in.
                        val groupData = it.data ?: group

                        // A delivery group drops non-delivery categories and then applies the
                        // group product limit. With favorites on, the input is first reduced to
                        // one favorites category made of liked products from delivery categories.
                        // A non-delivery group with products only applies the limit. Otherwise the
                        // menu is left as it is.
                        val categories = when {
                            groupData.isSupportDelivery() -> {
                                if (stateValue.isFilterLiked) {
                                    getListProductSupportDelivery(
                                        getListProductLike(stateValue.originalProducts, true, true),
                                        groupData.products, groupData.isProductLimit()
                                    )
                                } else {
                                    getListProductSupportDelivery(
                                        stateValue.originalProducts,
                                        groupData.products, groupData.isProductLimit()
                                    )
                                }

                            }
                            !groupData.products.isNullOrEmpty() -> {
                                getListProductSupportGroup(
                                    stateValue.originalProducts,
                                    groupData.products, groupData.isProductLimit()
                                )
                            }
                            else -> stateValue.originalProducts
                        }

                        // originalProducts is overwritten too, so later search and resets start
                        // from this narrowed menu.
                        _state.value = stateValue.copy(
                            categories = categories,
                            productsFilter = categories,
                            originalProducts = categories,
                            isLoading = false
                        )
                    }
                    is Resource.Error -> {
                        _state.value = stateValue.copy(isLoading = false)
                    }
                }
            }
        }
    }

    /**
     * Drops categories not available for delivery from originalProducts and shows the result.
     * Because originalProducts is replaced, calling it again gives the same list.
     */
    fun filterProductsByDelivery() {
        viewModelScope.launch {
            val list = getListProductSupportDelivery(stateValue.originalProducts)
            _state.value = stateValue.copy(
                isLoading = false,
                categories = list,
                productsFilter = list,
                originalProducts = list
            )
        }
    }

    /**
     * copy makes new category objects, so setting products to null here leaves the caller's
     * categories untouched. Categories whose products end up null are removed. With the default
     * arguments the group step returns the list unchanged. For example, [A(delivery false),
     * B(delivery null), C(true)] gives [B, C].
     */
    private fun getListProductSupportDelivery(
        data: List<ProductCategory>?,
        groupProducts: List<Product>? = null, isProductLimit: Boolean? = false
    ): List<ProductCategory>? {
        return data?.map {
            it.copy(products = if (it.availableDelivery == false) null else it.products)
        }?.filter { it.products != null }.let {
            getListProductSupportGroup(it, groupProducts, isProductLimit)
        }
    }

    // keeps only the products listed in groupProducts (all of them when it is null)
    private fun getListProductSupportGroup(
        categories: List<ProductCategory>?,
        groupProducts: List<Product>?, isProductLimit: Boolean? = false
    ): List<ProductCategory>? {
        // A false isProductLimit returns the list untouched, but a null one still filters. A
        // product is kept when groupProducts is null or holds its id. The passed categories are
        // changed in place, so any other list sharing these category objects sees the narrowed
        // products. Categories left empty are dropped.
        if (isProductLimit == false) return categories
        // For example, with groupProducts ids {1, 2}, category X holding products 1 and 3 keeps
        // only 1, and category Y holding only 3 is dropped.
        return categories?.onEach { category ->
            category.products = category.products?.filter { product ->
                groupProducts?.any { it.id == product.id } != false
            }
        }?.filter { !it.products.isNullOrEmpty() }
    }

    /**
     * A null or false availableDelivery takes liked products from every category. True takes them
     * only from categories whose availableDelivery is true. The result is always one favorites
     * category, even when it has no products.
     */
    private fun getListProductLike(
        categories: List<ProductCategory>?,
        availableDelivery: Boolean? = null,
        isLike: Boolean = false
    ): List<ProductCategory> {
        // Collects across all categories in their order into one list.
        val products = mutableListOf<Product>()

        categories?.forEach { category ->
            category.products?.let { items ->
                val filterData = items.filter { item ->
                    (item.liked == isLike)
                }

                // A null availableDelivery adds every matching product and moves on to the next
                // category.
                availableDelivery ?: run {
                    products.addAll(filterData)
                    return@forEach
                }

                // Items are matched by liked == isLike, so with isLike false only items whose
                // liked is false are taken, not null ones.
                if (availableDelivery == false || category.availableDelivery == true) {
                    products.addAll(filterData)
                }
            }
        }

        return listOf(
            ProductCategory(
                name = context.getString(R.string.text_favorites), products = products, productsFilter = products
            )
        )
    }

    /**
     * Shows originalProducts again without changing any other field.
     */
    private fun resetFilter() {
        _state.value = stateValue.copy(isLoading = false, categories = stateValue.originalProducts)
    }

    /**
     *  @param categoryPosition: category position to set after filtering favorites, -1 by default
     */
    fun handleFilterLiked(categoryPosition: Int = -1, isLikeFilter: Boolean = false) {
        if (isLikeFilter == stateValue.isFilterLiked) return
        viewModelScope.launch {
            stateValue.let { state ->
                val group = cartManager.getCart()?.groupOrder
                // null only when the cart has no group order. In that case getListProductLike
                // takes liked products from every category.
                val isSupportDelivery: Boolean? = cartManager.getCart()?.groupOrder?.let {
                    group?.isSupportDelivery()
                }
                // filter for favorites
                if (isLikeFilter && stateValue.isLogin) {
                    // productsFilter keeps the favorites category before the group limit, and
                    // categories shows it after the limit.
                    val items = getListProductLike(state.categories, isSupportDelivery, true)
                    val filterData = getListProductSupportGroup(
                        items, group?.products,
                        group?.isProductLimit()
                    )

                    _state.value = state.copy(
                        isFilterLiked = isLikeFilter, categories = filterData,
                        productsFilter = items, categoryPosition = categoryPosition
                    )
                    return@launch
                }

                // no favorites filter: keep only delivery categories for a delivery group order
                val categories: List<ProductCategory>? = if (group?.isSupportDelivery() == true) {
                    getListProductSupportDelivery(state.categories, group.products, group.isProductLimit())
                } else {
                    state.categories
                }

                _state.value = state.copy(
                    isFilterLiked = isLikeFilter, categories = categories,
                    categoryPosition = categoryPosition
                )
            }
        }
    }

    fun updateCategoryPosition(position: Int) {
        _state.value = stateValue.copy(categoryPosition = position)
    }

    /**
     * Sends the opposite of the current liked value, with null counted as false, so an unset
     * product becomes liked. Outside favorites mode, success reloads the whole menu through
     * getProducts.
     */
    fun updateLikeProduct(product: Product) {
        viewModelScope.launch {
            repository.updateProductLike(!((product.liked) ?: false), product.id).collect {
                when (it) {
                    Resource.Loading -> {
                        // update replaces the state atomically, unlike the direct writes to
                        // _state.value used elsewhere.
                        _state.update { state -> state.copy(isLoading = true) }
                    }
                    is Resource.Success -> {
                        if (!stateValue.isFilterLiked) {
                            getProducts()
                            return@collect
                        }
                        // In favorites mode, categories holds the favorites category, so filtering
                        // it again on liked, with the answered product in place of the tapped one,
                        // rebuilds the list from what is shown.
                        val categories: List<ProductCategory>? = if (!stateValue.isLogin) {
                            // When logged out, the list falls back to originalProducts instead of
                            // a favorites category.
                            stateValue.originalProducts
                        } else {
                            val group = cartManager.getCart()?.groupOrder
                            val isSupportDelivery: Boolean? = cartManager.getCart()?.groupOrder?.let {
                                group?.isSupportDelivery()
                            }
                            // If the returned product is no longer liked, it drops out. For
                            // example, favorites [p1, p2] with p2 unliked become [p1].
                            val items = getListProductLike(stateValue.categories?.map { category ->
                                category.copy(products = category.products?.map { item -> if (item.id == product.id) it.data ?: item else item })
                            }, isSupportDelivery, true)
                            getListProductSupportGroup(
                                items, group?.products,
                                group?.isProductLimit()
                            )
                        }
                        _state.update { state ->
                            state.copy(
                                isLoading = false,
                                categories = categories,
                                productsFilter = categories
                            )
                        }
                    }
                    is Resource.Error -> _state.update { state ->
                        state.copy(
                            isLoading = false,
                            error = it.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Only stores the flag, which getProducts and updateSearchState read later. No state is
     * emitted.
     */
    fun selectLikeProduct(like: Boolean) {
        this._isLikeProduct = like
    }

    /**
     * A group order takes precedence over delivery. A cart in neither mode, or no cart, reloads
     * the full menu.
     */
    fun checkOrderTypeInCart() {
        viewModelScope.launch {
            val cart = cartManager.getCart()
            if (cart?.isGroupOrderMode() == true) {
                filterProductsByGroupOrder(cart.groupOrder)
            } else if (cart?.isDeliveryMode() == true) {
                filterProductsByDelivery()
            } else getProducts()
        }
    }

    /**
     * Entering search clears the shown categories until a query is typed. Leaving search shows
     * productsFilter when favorites are on and the user is logged in. Otherwise it keeps what is
     * currently in categories.
     */
    fun updateSearchState() {
        stateValue.let { state ->
            val changeState = !state.isSearch
            val products = if (_isLikeProduct && stateValue.isLogin) {
                state.productsFilter
            } else state.categories
            _state.value = state.copy(
                isSearch = changeState,
                categories = if (changeState) null else products,
            )
        }
    }

    /**
     * Outside search mode, the current state is only written again. In search mode an empty query
     * shows nothing.
     */
    fun handleSearchFilter(text: String) {
        stateValue.let { state ->

            if (!state.isSearch) {
                _state.value = state.copy(categories = state.categories)
                return
            }

            if (text.isEmpty()) {
                _state.value = state.copy(categories = null)
            } else {
                // The search runs over the whole menu loaded. With no menu, the state is left as
                // it is.
                val originalProducts = state.originalProducts ?: return
                // Matching ignores case in the device's default locale and checks the name or the
                // description. For example, "fri" matches a product named "Frites". Categories
                // with no match are left out.
                val lowerCaseQuery = text.lowercase(Locale.getDefault())
                val filteredProducts: List<ProductCategory> = originalProducts.mapNotNull { category ->
                    val filteredItems = category.products?.filter { item ->
                        item.name?.lowercase(Locale.getDefault())?.contains(lowerCaseQuery) == true
                                || item.description?.lowercase(Locale.getDefault())
                            ?.contains(lowerCaseQuery) == true
                    }
                    if (!filteredItems.isNullOrEmpty()) {
                        // Result categories are new objects that carry only the name and the
                        // matched products, which are also used as productsFilter.
                        ProductCategory(
                            name = category.name, products = filteredItems,
                            productsFilter = filteredItems
                        )
                    } else {
                        null
                    }
                }
                _state.value = state.copy(categories = filteredProducts)
            }
        }
    }

    /**
     * A null product does nothing. Without order time slots, an error is set and no detail opens.
     * Otherwise an order time and date are worked out, and then the product is checked against
     * them.
     */
    fun checkProductTimeSlot(product: Product?) {
        product?.let { item ->
            viewModelScope.launch {

                stateValue.let { state ->
                    if (state.orderTimeSlots == null) {
                        _state.value = state.copy(error = context.getString(R.string.order_time_error))
                        return@launch
                    }

                    val selectedDateInput: String = getSelectedDateInput(state)
                    // Locale.US keeps the formatted server time independent of the device locale.
                    val simpleDateFormat = SimpleDateFormat(PATTERN_DATE_TIME_SERVER, Locale.US)
                    var scheduleTime: String? = null

                    // ASAP orders compute their time from the current moment, the selected day,
                    // the regular opening time, the preparing time and the order settings. Other
                    // types use the stored scheduleTime.
                    when (state.orderSetting?.scheduleTimeType) {
                        ASAP -> scheduleTime = TimeUtils.getAsapTime(
                            state.selectedDay,
                            simpleDateFormat.format(Date()),
                            state.regularOpeningTime,
                            state.preparingTime,
                            state.orderSetting,
                            if (screenOpenFrom == ScreenOpenFromType.ASAP.value) screenOrderModel else state.orderModel
                        )
                        else -> scheduleTime = state.scheduleTime
                    }

                    // Only an ASAP order with an empty selected date takes its date from the
                    // computed schedule time.
                    val date = if (selectedDateInput.isEmpty() && state.orderSetting?.scheduleTimeType == ASAP) {
                        convertOriginalDateToDefault(scheduleTime)
                    } else {
                        selectedDateInput
                    }

                    val checkProductTimeAbsolute = item.isTimeOver(date, scheduleTime, PATTERN_DATE_TIME_SERVER)
                    // Outside group orders, an expired product sets an error and any other product
                    // opens the detail.
                    if (stateValue.isGroupOrder.not()) {
                        if (checkProductTimeAbsolute) {
                            _state.value = stateValue.copy(error = context.getString(R.string.msg_product_expire_time))
                        } else isOpenProductDetail.postValue(true)
                        return@launch
                    }

                    // check opening hour of group order
                    openingHours?.also { opening ->
                        val currentDate = LocalDate.now()
                        // Unlike getRestaurantDetail, this keeps only hours with isDelivery
                        // exactly false. It then matches today's full English weekday name, such
                        // as "Monday", ignoring case.
                        val openingHour = opening.filter { it.isDelivery == false }
                            .find {
                                it.dayOfWeek.equals(
                                    currentDate.dayOfWeek.getDisplayName(
                                        TextStyle.FULL, Locale.US
                                    ),
                                    ignoreCase = true
                                )
                            }
                        isGroupOpeningEnable =
                            if (openingHour != null)
                                openingHour.isOpenFuture(
                                    PATTERN_DATE_TIME_SERVER,
                                    PATTERN_TIME_SHORT, date, scheduleTime
                                ).not()
                            else true

                        // When group ordering is allowed, the product's group time decides between
                        // the expiry error and opening the detail. When it is not allowed, a
                        // cannot-order error is set.
                        if (isGroupOpeningEnable) {
                            if (item.isGroupTimeOver(
                                    date = date, time = scheduleTime,
                                    pattern = PATTERN_DATE_TIME_SERVER
                                )
                            ) {
                                _state.value = stateValue.copy(error = context.getString(R.string.msg_product_expire_time))
                            } else isOpenProductDetail.postValue(true)
                        } else {
                            _state.value = stateValue.copy(
                                error = context.getString(R.string.error_cannot_ordering)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * postValue lets callers on any thread reset or trigger the event, and null is passed through
     * as it is.
     */
    fun updateOpenProduct(isOpen: Boolean?) {
        this.isOpenProductDetail.postValue(isOpen)
    }

    /**
     * Checks a coupon against the stored order date and schedule time. A Loading emission raises
     * isLoading, and success or error clears it.
     */
    fun validateProductCoupon(couponCode: String) {
        viewModelScope.launch {
            repository.validateProductCoupon(
                couponCode = couponCode,
                orderDate = stateValue.orderDate,
                scheduleDate = stateValue.scheduleTime
            ).collect { value ->
                _state.value = when (value) {
                    Resource.Loading -> stateValue.copy(isLoading = true)
                    is Resource.Success -> {
                        // Valid when any value in the answer's map is true. A null or empty map
                        // counts as invalid.
                        val isSuccess = value.data?.values?.any { it } ?: false
                        if (isSuccess) {
                            // A valid code is saved to the cart before the pair is emitted.
                            cartManager.setCouponCode(couponCode)
                            cartManager.save()
                        }

                        _validateAndApplyCoupon.value = Pair(isSuccess, couponCode)
                        stateValue.copy(isLoading = false)
                    }
                    is Resource.Error -> {
                        // Codes 2, 4 and 3 map to fixed coupon messages. Any other code shows the
                        // server's message.
                        when (value.code) {
                            2 -> {
                                message.postValue(context.getString(R.string.coupon_discount_is_expire))
                            }
                            4 -> {
                                message.postValue(context.getString(R.string.coupon_discount_does_reach_to_max))
                            }
                            3 -> {
                                message.postValue(context.getString(R.string.coupon_discount_does_reach_to_single))
                            }
                            else -> {
                                message.postValue(value.message)
                            }
                        }
                        stateValue.copy(isLoading = false)
                    }
                }
            }
        }
    }

    /**
     * A null restaurant is never treated as the cart's restaurant.
     */
    fun checkCurrentRestaurantInCart(restaurant: Restaurant?): Boolean {
        restaurant ?: return false
        return cartManager.checkCurrentRestaurantInCart(restaurant.id)
    }

    /**
     * True only when the cart's product total is exactly zero.
     */
    fun isCartEmpty() = cartManager.totalProductsInCart() == 0

    /**
     * Keeps holidays whose start and end both parse and whose range holds today, with both ends
     * included. For example, start day 10, end day 12 and today 11 are kept. Their descriptions
     * are joined with line breaks. With no match, the holiday field is left as it is.
     */
    private fun processDisplayHoliday(data: List<HolidayTime>?) {
        val dateToday = LocalDate.now()
        data?.filter { item ->
            val startHolidayDate = item.startTime?.toDate()
            val endHolidayDate = item.endTime?.toDate()
            val checkCondition = startHolidayDate != null && endHolidayDate != null
            val dateTodayMs = dateToday.toMillisecond()
            val startHolidaysMs = startHolidayDate?.toMillisecond() ?: 0L
            val endHolidaysMs = endHolidayDate?.toMillisecond() ?: 0L
            if (checkCondition && startHolidaysMs <= dateTodayMs && endHolidaysMs >= dateTodayMs) {
                return@filter true
            }
            return@filter false
        }?.map {
            "${it.description}"
        }?.takeIf { it.isNotEmpty() }?.also { holidays ->
            _state.value = stateValue.copy(holiday = holidays.joinToString("\n"))
        }
    }

    /**
     * Reads the user and the template restaurant once each. When the restaurant id equals
     * workspaceId, it reports true and reloads nothing. For example, the default workspaceId of -1
     * with no restaurant gives -1 == -1, so nothing loads.
     */
    fun loadData(callback: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            val user = repository.getUser().first()
            val restaurant = repository.getTemplateRestaurant().first()
            val restaurantId = restaurant?.id ?: -1L
            _state.value = stateValue.copy()

            // same workspace -> not reload data
            if (workspaceId?.equals(restaurantId) == true) {
                callback?.invoke(true)
                return@launch
            }
            // Stored before the loaders start, so another call for the same restaurant skips
            // reloading.
            workspaceId = restaurantId

            restaurant?.let {
                // A new RestaurantState replaces the whole state, so data from the previous
                // restaurant is cleared. The image is the first gallery entry's path.
                _state.value = RestaurantState(
                    isLogin = (null != user),
                    name = it.name,
                    imageUrl = it.galleries?.firstOrNull()?.fullPath,
                    templateRestaurant = it
                )
            }

            // Each loader launches its own coroutine, so their results arrive in no fixed order.
            getRestaurantDetail()
            getCoupons()
            getProducts()
            getHoliday()

            // Called right after the loaders are launched, before any of their data arrives.
            callback?.invoke(false)
        }
    }

}
