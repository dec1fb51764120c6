/*
 * Implements Repository and NotificationRemote by handing each call either to a LocalStore slot (a
 * stored value, read as a Flow of the current value and then each change) or to the back end
 * through remote.safeApiResult, which emits Loading and then Success or Error. Signing in goes
 * through startSession, which stores the session token and its lifetime before the user is
 * returned. Menu calls pick their restaurant with menuWorkspaceId, which prefers the template
 * restaurant. Cart, coupon, time-slot and payment calls use local.workspaceId, which prefers the
 * cart's restaurant. Ids and cart contents are read inside each block, so every collection uses
 * what is stored at that moment.
 */
package be.weltedex.data.source.repository

import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.extensions.await
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.coreSDK.extensions.toMillisecond
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.SearchAddress
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.User
import be.weltedex.data.model.response.history.Order
import be.weltedex.data.model.response.notification.FcmRegister
import be.weltedex.data.model.response.product.GroupTemplate
import be.weltedex.data.source.remote.AuthResponse
import be.weltedex.data.source.remote.ContactRQ
import be.weltedex.data.source.remote.CouponRQ
import be.weltedex.data.source.remote.LikeRQ
import be.weltedex.data.source.remote.LoginRQ
import be.weltedex.data.source.remote.ProductDetailWithOptions
import be.weltedex.data.source.remote.RedeemRQ
import be.weltedex.data.source.remote.RemoteImpl
import be.weltedex.data.source.remote.catchError
import be.weltedex.data.source.remote.getTemplateRestaurantDetail
import be.weltedex.data.source.remote.reOrder
import be.weltedex.template.utils.getAppToken
import be.weltedex.utils.RefreshTokenManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/** The Repository (and NotificationRemote) over the back end ([remote]) and the device ([local]). */
class RepositoryImpl(
    private val remote: RemoteImpl,
    private val local: LocalStore,
    private val prefs: SharedPrefersManager,
    private val tokenManager: RefreshTokenManager,
) : Repository, NotificationRemote {
    private val api get() = remote.apiService

    /** Stores the session token and when it expires; the user of a login. */
    private fun startSession(auth: AuthResponse): User? = auth.data?.let {
        // When the response has no data, nothing is stored and the result is null. Otherwise the
        // token is stored first, then its lifetime in milliseconds goes to the token manager, and
        // the user is returned.
        prefs.setAuthorization(it.token)
        tokenManager.updateLifeTime(it.tokenLifeTime?.toMillisecond())
        it.user
    }

    /**
     * resourceOf gives only Success or Error, never Loading. An Error becomes an IOException
     * carrying the server's message. A Success without data, or without auth data, returns null.
     */
    override suspend fun login(email: String, password: String) = when (val answer = remote.resourceOf { api.login(LoginRQ(email, password)) }) {
        is Resource.Error -> throw IOException(answer.message)
        else -> answer.data?.let(::startSession)
    }

    /**
     * If the link gives no user, checkNotNull throws inside the block, and resourceOf turns that
     * into Error("No user for this link").
     */
    override fun authLoginWithToken(token: String) =
        remote.safeApiResult { checkNotNull(startSession(api.loginWithToken(token))) { "No user for this link" } }

    override fun getUser() = local.user.flow

    override suspend fun saveUser(user: User) = local.user.set(user)

    /**
     * onStart runs before the slot's callbackFlow starts, so the first value emitted is the
     * registration just made. That registration has a random UUID as its device id and the token
     * awaited from FirebaseMessaging. Each new collection checks again, but makes a registration
     * only when none is stored.
     */
    override fun getFcmToken() = local.fcmRegister.flow.onStart {
        if (local.fcmRegister.get() == null) {
            local.fcmRegister.set(FcmRegister(UUID.randomUUID().toString(), FirebaseMessaging.getInstance().token.await()))
        }
    }

    override suspend fun saveFcmToken(token: FcmRegister) = local.fcmRegister.set(token)

    override fun registerNotify(deviceId: String?, token: String?) = remote.safeApiResult { api.registerNotify(FcmRegister(deviceId, token)) }

    override fun disableNotify(deviceId: String?) = remote.safeApiResult { api.disableNotify(FcmRegister(deviceId)) }

    /**
     * Setting a slot to null removes its key, and the selected location is cleared as well. The
     * push registration and the template restaurant and group template are kept.
     */
    override suspend fun cleanWhenLogout() {
        listOf(local.user, local.cart, local.searchAddresses, local.location).forEach { it.set(null) }
    }

    override fun getTemplateRestaurant() = local.templateRestaurant.flow

    override suspend fun saveTemplateRestaurant(restaurant: Restaurant) = local.templateRestaurant.set(restaurant)

    override suspend fun removeTemplateRestaurant() = local.templateRestaurant.set(null)

    /**
     * An empty token is replaced by getAppToken(), so the request is for this app's own group
     * template.
     */
    override fun getGroupTemplateByToken(token: String) = remote.safeApiResult { api.getGroupTemplate(token.ifEmpty { getAppToken() }) }

    override suspend fun saveGroupTemplate(template: GroupTemplate) = local.groupTemplate.set(template)

    /**
     * Exceptions thrown in the remote flow become an emitted Error item instead of ending the
     * collector with a failure.
     */
    override fun getTemplateRestaurantDetail(id: Long?) = remote.getTemplateRestaurantDetail(id).catchError()

    override fun getGroupRestaurants() = remote.safeApiResult { api.getGroupRestaurants(getAppToken()) }

    override fun getCurrentLocation() = local.location.flow

    override suspend fun saveSelectedLocation(place: PlaceAutocomplete) = local.location.set(place)

    /**
     * When nothing is stored, the list is empty rather than null.
     */
    override fun getListSearchAddress() = local.searchAddresses.flow.map { it.orEmpty() }

    override suspend fun insertSearchAddress(address: SearchAddress) {
        val list = local.searchAddresses.get().orEmpty()
        // A new id is one more than the largest stored id, with null ids counted as 0. Stored ids
        // [3, 7] give 8, and an empty list gives 1. An id already on the address is kept.
        val stored = address.copy(id = address.id ?: ((list.maxOfOrNull { it.id ?: 0 } ?: 0) + 1))
        // Any older entry with the same address text is dropped, the new one goes first, and the
        // list is cut to MAX_RECENT. If 10 entries are stored and none matches, the oldest one
        // falls off.
        local.searchAddresses.set((listOf(stored) + list.filter { it.address != address.address }).take(MAX_RECENT))
    }

    override suspend fun deleteSearchAddressById(id: Long) =
        local.searchAddresses.set(local.searchAddresses.get().orEmpty().filter { it.id != id })

    override fun getCurrentPlaceLocationByPlaceId(placeId: String?) = remote.safeApiResult {
        // A missing lat or lng becomes 0.0. With no geometry or location, the Place gets a null
        // LatLng.
        api.getPlace(placeId).let { r -> Place(r.formattedAddress, r.geometry?.location?.let { LatLng(it.lat ?: 0.0, it.lng ?: 0.0) }) }
    }

    override fun getAllGeoCoding(lat: Double?, lng: Double?) = remote.getAllGeoCoding(lat, lng)

    override fun getGeoCoding(lat: Double, lng: Double) = remote.getGeoCoding(lat, lng)

    /** The restaurant whose menu is browsed: the template (chosen) restaurant, else the current one. */
    private fun menuWorkspaceId() = local.templateRestaurant.get()?.id ?: local.workspaceId()

    /**
     * menuWorkspaceId is evaluated inside the block, so changing the template restaurant affects
     * the next collection, not one already running.
     */
    override fun getRestaurant() = remote.safeApiResult { api.getRestaurantDetail(menuWorkspaceId()) }

    override fun getLoyalty() = remote.safeApiResult { api.getLoyalty(menuWorkspaceId()) }

    override fun redeemReward(rewardId: Long?) = remote.safeApiResult { api.redeemReward(menuWorkspaceId(), RedeemRQ(rewardId)) }

    override fun getRestaurantDetail(restaurantId: Long) = remote.safeApiResult { api.getRestaurantDetail(restaurantId) }

    override fun validateDelivery(restaurantId: Long, lat: Double?, lng: Double?) = remote.safeApiResult { api.getDelivery(restaurantId, lat, lng) }

    override fun contactOrder(restaurantId: Long, request: ContactRQ) = remote.safeApiResult { api.contactOrder(restaurantId, request) }

    override fun getCoupons() = remote.safeApiResult { api.getCoupons(menuWorkspaceId()) }

    override fun getHoliday() = remote.safeApiResult { api.getHolidays(menuWorkspaceId()) }

    override fun getProducts(tagIds: List<Long>?, courseIds: List<Long>?) =
        remote.safeApiResult { api.getProducts(menuWorkspaceId(), tagIds, courseIds) }

    override fun getProductDetail(productId: Long) =
        remote.safeApiResult { checkNotNull(ProductDetailWithOptions(remote, productId).load()) { "Unknown product $productId" } }

    override fun updateProductLike(like: Boolean, productId: Long?) = remote.safeApiResult { api.updateProductLike(LikeRQ(productId, like)) }

    override fun validateProductCoupon(couponCode: String, orderDate: String?, scheduleDate: String?) = remote.safeApiResult {
        // Cart items whose product has no id are skipped, and with no cart the list is empty.
        val productIds = local.cart.get()?.cartItems.orEmpty().mapNotNull { it.products.id }
        // The coupon is checked against the cart's restaurant (local.workspaceId), not the menu
        // restaurant.
        api.validateCoupon(CouponRQ(couponCode, local.workspaceId(), productIds, orderDate, scheduleDate))
    }

    override fun getGroups(restaurantId: Long) = remote.safeApiResult { api.getGroups(restaurantId) }

    override fun getGroupDetail(groupId: Long?) = remote.safeApiResult { api.getGroupDetail(groupId) }

    override fun getNotifications(templateRestaurantId: Long?, finishedOrder: Int, read: Int) =
        remote.safeApiResult { api.getNotifications(templateRestaurantId, finishedOrder, read) }

    override fun readNotification(id: Long?) = remote.safeApiResult { api.readNotification(id) }

    override fun getOrderDetail(id: Long?) = remote.safeApiResult { api.getOrder(id) }

    override fun cancelOrder(id: Long?) = remote.safeApiResult { api.cancelOrder(id) }

    private fun cartProductIds() = local.cart.get()?.cartItems.orEmpty().mapNotNull { it.products.id }

    override fun validateCartCoupon(code: String) = remote.safeApiResult {
        // Validation runs first, so a refused code ends as an Error before the coupon list is
        // fetched.
        val valid = api.validateCoupon(CouponRQ(code, local.workspaceId(), cartProductIds(), null, null))
        // The code is matched ignoring case, so "save10" finds "SAVE10". If no coupon of the
        // current restaurant matches, the flow emits an Error("Unknown coupon code").
        checkNotNull(api.getCoupons(local.workspaceId()).data?.firstOrNull { it.code.equals(code, true) }) { "Unknown coupon code" } to valid
    }

    override fun getMyRedeem() = remote.safeApiResult { api.getMyRedeem(local.workspaceId(), cartProductIds()).let { it.loyalty to it.validate } }

    override fun getProductsSuggestion(categoryId: Long) = remote.safeApiResult { api.getProductSuggestions(categoryId) }

    override fun getTimeSlots(date: String) = remote.safeApiResult { api.getTimeSlots(local.workspaceId(), date) }

    /**
     * A response with no data gives an empty list.
     */
    override fun getPaymentMethods() = remote.safeApiResult { api.getPaymentMethods(local.workspaceId()).data.orEmpty() }

    override fun createOfflineOrder(order: OrderRQ) = remote.createOfflineOrder(order)

    override fun createOnlineOrder(order: OrderRQ, totalPrice: Double) = remote.createOnlineOrder(order, totalPrice)

    override fun getOrders() = remote.safeApiResult { api.getOrders() }

    override fun reOrder(order: Order) = remote.reOrder(order)

    override fun getCart() = local.cart.flow

    /**
     * Without a cart, local.workspaceId falls back to the template restaurant, then to the build's
     * id.
     */
    override suspend fun destroyCart() = local.cart.set(null)

    private companion object {
        // This is the largest number of recent search addresses kept by insertSearchAddress.
        const val MAX_RECENT = 10
    }
}
