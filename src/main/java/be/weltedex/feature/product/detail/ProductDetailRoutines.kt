package be.weltedex.feature.product.detail

import be.weltedex.R
import be.weltedex.config.PickUpOptionsType
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.state.RestaurantValidate
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// The work of ProductDetailDialogVM, run in its scope.

/**
 * Follows the login; for the last product id set (a newer id cancels the load of an older one), loads
 * the product and its restaurant's ordering hours.
 */
internal suspend fun loadInitialState(vm: ProductDetailDialogVM): Unit = coroutineScope {
    launch { vm.repository.getUser().collect { vm._state.value = vm.stateValue.copy(isLogin = it != null) } }
    vm._productId.collectLatest { id -> if (id != -1L) coroutineScope {
        launch { getProductDetailRoutine(vm) }
        val restaurantId = vm.restaurant?.id ?: return@coroutineScope
        vm.repository.getRestaurantDetail(restaurantId).first { it !is Resource.Loading }.onSuccess {
            val detail = it.data ?: return@onSuccess
            vm._restaurantDetail = detail
            vm._openingHourSetting = detail.openingHours
            // Extra type 1: the restaurant takes group orders.
            vm._popupGroupOrderShow.value = (detail.extras?.any { e -> e.type == 1 && e.active == true } == true) to detail.openingHours.orEmpty()
        }
    } }
}

internal suspend fun getProductDetailRoutine(vm: ProductDetailDialogVM) =
    vm.repository.getProductDetail(vm.productId).collect {
        vm._state.value = when (it) {
            Resource.Loading -> vm.stateValue.copy(isLoading = true)
            is Resource.Success -> vm.stateValue.copy(isLoading = false, productDetail = it.data, likeProduct = it.data?.liked)
            is Resource.Error -> {
                vm.message.postValue(it.message)
                vm.stateValue.copy(isLoading = false)
            }
        }
    }

internal suspend fun toggleLikeProductRoutine(vm: ProductDetailDialogVM) {
    val product = vm.stateValue.productDetail ?: return
    vm.repository.updateProductLike(!(vm.stateValue.likeProduct ?: false), product.id).collect {
        vm._state.value = when (it) {
            Resource.Loading -> vm.stateValue.copy(isLoading = true)
            is Resource.Success -> vm.stateValue.copy(isLoading = false, likeProduct = it.data?.liked)
            is Resource.Error -> {
                vm.message.postValue(it.message)
                vm.stateValue.copy(isLoading = false)
            }
        }
    }
}

/** The product may join the cart when there is none or it is of the same restaurant. */
@Suppress("UNUSED_PARAMETER")
internal fun checkCartBelongToRoutine(vm: ProductDetailDialogVM, product: Product) {
    val cartRestaurant = vm.cartManager.getCart()?.restaurant
    vm._validateRestaurantState.value =
        RestaurantValidate(cartRestaurant == null || cartRestaurant.id == vm.restaurant?.id, cartRestaurant, vm.restaurant)
}

/** Reports whether the restaurant is online (takes orders) now. */
internal suspend fun checkRestaurantIsClosedRoutine(vm: ProductDetailDialogVM, restaurantId: Long) =
    vm.repository.getRestaurantDetail(restaurantId).first { it !is Resource.Loading }.let {
        it.onSuccess { r -> vm.restaurantIsClosedResult.success(RestaurantOpen(r.data, r.data?.isOnline)) }
        it.onError { e -> vm.restaurantIsClosedResult.failure(e.message ?: vm.context.getString(R.string.message_an_error)) }
    }

/** Whether the product's category is delivered (null: unknown). */
internal suspend fun checkCategorySupportDeliveryRoutine(vm: ProductDetailDialogVM, callBack: (Boolean?) -> Unit) {
    val categoryId = vm.stateValue.productDetail?.categoryID
    val menu = vm.repository.getProducts(courseIds = listOfNotNull(categoryId)).first { it !is Resource.Loading }
    callBack(menu.data?.data?.firstOrNull()?.availableDelivery)
}

/** Delivery to [place] when the restaurant delivers there; else the server's reason shows. */
internal suspend fun validateDeliverRoutine(vm: ProductDetailDialogVM, restaurantId: Long, place: PlaceAutocomplete) =
    vm.repository.validateDelivery(restaurantId, place.latitude, place.longitude).first { it !is Resource.Loading }.let {
        it.onSuccess {
            vm.deliveryMode = PickUpOptionsType.Delivery
            vm.deliveryAddress = place
            vm.workspaceDelivery = it.data
            vm.checkCartBelongTo()
        }
        it.onError { e -> vm.message.postValue(e.message) }
    }

/** Orders for the group [groupId]: its detail becomes the order's group. */
suspend fun ProductDetailDialogVM.startOrder(groupId: Long?) =
    repository.getGroupDetail(groupId).first { it !is Resource.Loading }.let {
        it.onSuccess { g ->
            groupOrder = g.data
            deliveryMode = PickUpOptionsType.GroupOrder
            checkCartBelongTo()
        }
        it.onError { e -> message.postValue(e.message) }
    }

/**
 * The delivery address chosen in ConfirmDeliverySheet; it is checked with the restaurant. The day
 * ([scheduleDate], null = as soon as possible) is chosen again with the cart's time slots.
 */
@Suppress("UNUSED_PARAMETER")
fun ProductDetailDialogVM.updateSelectDelivery(homeAddress: PlaceAutocomplete, scheduleDate: String?) = validateDeliver(homeAddress)

/** After a cancelled delivery choice: back to the cart's order type and address, which the prices (VAT) follow. */
fun ProductDetailDialogVM.updateTotalFee() {
    deliveryMode = cartManager.deliveryMode
    deliveryAddress = cartManager.deliveryAddress
}
