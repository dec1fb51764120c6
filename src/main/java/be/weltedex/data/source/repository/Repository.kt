package be.weltedex.data.source.repository

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.Paging
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.SearchAddress
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.User
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.data.model.response.cart.Cart
import be.weltedex.data.model.response.cart.CartTimeSlotRP
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.payment.PaymentMethod
import be.weltedex.data.model.response.cart.HolidayTime
import be.weltedex.data.model.response.history.History
import be.weltedex.data.model.response.history.Order
import be.weltedex.data.model.response.history.ReOrderWrap
import be.weltedex.data.model.response.notification.FcmRegister
import be.weltedex.data.model.response.notification.NotificationResponse
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.GroupTemplate
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.ProductCategory
import be.weltedex.data.model.response.workspace.WorkspaceDelivery
import be.weltedex.data.source.remote.ContactRQ
import be.weltedex.data.model.response.workspace.WorkSpaceTemplateSetting
import com.google.android.libraries.places.api.model.Place
import kotlinx.coroutines.flow.Flow

/**
 * The app's data: the back end and what the device keeps. Stored values are Flows that give the
 * current value, then every change; back-end calls are Flows of Loading, then Success or Error.
 * Calls without a restaurant argument are for the current restaurant: the cart's, else the
 * template restaurant, else BuildConfig.WORKSPACE_ID; the menu's (getRestaurant, getCoupons,
 * getHoliday, getProducts) are for the restaurant browsed: the template restaurant first.
 */
interface Repository {
    /** Signs in and stores the session token; a refused login throws an IOException with the server's message. */
    suspend fun login(email: String, password: String): User?

    /** Signs in with the token of a confirmation link and stores the session token. */
    fun authLoginWithToken(token: String): Flow<Resource<User>>

    fun getUser(): Flow<User?>

    suspend fun saveUser(user: User)

    /** This device's push registration; one is made (new device id) on first use. */
    fun getFcmToken(): Flow<FcmRegister?>

    suspend fun saveFcmToken(token: FcmRegister)

    fun registerNotify(deviceId: String?, token: String?): Flow<Resource<FcmRegister>>

    /** Forgets the user, the cart and the addresses searched. */
    suspend fun cleanWhenLogout()

    fun getTemplateRestaurant(): Flow<Restaurant?>

    suspend fun saveTemplateRestaurant(restaurant: Restaurant)

    suspend fun removeTemplateRestaurant()

    /** The group template of [token]; an empty token means this app's own (its app token). */
    fun getGroupTemplateByToken(token: String): Flow<Resource<GroupTemplate>>

    suspend fun saveGroupTemplate(template: GroupTemplate)

    /** A template restaurant with its settings: the one of [id], or (null) this app's own, by its app token. */
    fun getTemplateRestaurantDetail(id: Long?): Flow<Resource<Pair<Restaurant, WorkSpaceTemplateSetting>>>

    /** The restaurants of this group app (its app token), one of which becomes the template restaurant. */
    fun getGroupRestaurants(): Flow<Resource<Paging<Restaurant>>>

    /** The address chosen last (or the device's position). */
    fun getCurrentLocation(): Flow<PlaceAutocomplete?>

    suspend fun saveSelectedLocation(place: PlaceAutocomplete)

    /** The addresses searched recently, newest first. */
    fun getListSearchAddress(): Flow<List<SearchAddress>>

    /** Puts the address first (once per address text), giving it an id when it has none. */
    suspend fun insertSearchAddress(address: SearchAddress)

    suspend fun deleteSearchAddressById(id: Long)

    fun getCurrentPlaceLocationByPlaceId(placeId: String?): Flow<Resource<Place>>

    /** The known street addresses nearest to the coordinates. */
    fun getAllGeoCoding(lat: Double?, lng: Double?): Flow<Resource<List<PlaceAutocomplete>>>

    /** The one place at the coordinates, street level preferred (a PlaceAutocomplete, or null), or an Error. */
    fun getGeoCoding(lat: Double, lng: Double): Flow<Resource<*>>

    fun getRestaurant(): Flow<Resource<Restaurant>>

    fun getRestaurantDetail(restaurantId: Long): Flow<Resource<Restaurant>>

    /** The restaurant's delivery terms at the coordinates; an Error when it does not deliver there. */
    fun validateDelivery(restaurantId: Long, lat: Double?, lng: Double?): Flow<Resource<WorkspaceDelivery>>

    /** Asks the restaurant to contact the user (e.g. about a group not listed). */
    fun contactOrder(restaurantId: Long, request: ContactRQ): Flow<Resource<ContactRQ>>

    /** The user's loyalty card at the restaurant of [getRestaurant], with its rewards. */
    fun getLoyalty(): Flow<Resource<Loyalty>>

    /** Redeems a reward of that card: the card after it. An Error's code: 2 expired. */
    fun redeemReward(rewardId: Long?): Flow<Resource<Loyalty>>

    fun getCoupons(): Flow<Resource<Paging<CouponResult>>>

    fun getHoliday(): Flow<Resource<Paging<HolidayTime>>>

    fun getProducts(tagIds: List<Long>? = null, courseIds: List<Long>? = null): Flow<Resource<Paging<ProductCategory>>>

    /** The product with its options (each option's index = its position). */
    fun getProductDetail(productId: Long): Flow<Resource<Product>>

    fun updateProductLike(like: Boolean, productId: Long?): Flow<Resource<Product>>

    /**
     * For each product in the cart: whether the coupon applies. An Error's code: 1 unknown code,
     * 2 expired, 3 used up by this user, 4 used up by all.
     */
    fun validateProductCoupon(couponCode: String, orderDate: String?, scheduleDate: String?): Flow<Resource<Map<String, Boolean>>>

    fun getGroups(restaurantId: Long): Flow<Resource<Paging<Group>>>

    fun getGroupDetail(groupId: Long?): Flow<Resource<Group>>

    /** The user's notifications, of [templateRestaurantId] when given; 1 includes finished orders / read ones. */
    fun getNotifications(templateRestaurantId: Long?, finishedOrder: Int, read: Int): Flow<Resource<Paging<NotificationResponse>>>

    fun readNotification(id: Long?): Flow<Resource<NotificationResponse>>

    /** One of the user's orders as the server knows it now (its payment status). */
    fun getOrderDetail(id: Long?): Flow<Resource<History>>

    fun cancelOrder(id: Long?): Flow<Resource<History>>

    /** The current restaurant's coupon of [code] and, for each product of the stored cart, whether it applies. */
    fun validateCartCoupon(code: String): Flow<Resource<Pair<CouponResult, Map<String, Boolean>>>>

    /** The user's loyalty card with the reward redeemed and, for each product of the stored cart, whether it applies. */
    fun getMyRedeem(): Flow<Resource<Pair<Loyalty?, Map<String, Boolean>?>>>

    fun getProductsSuggestion(categoryId: Long): Flow<Resource<Paging<Product>>>

    /** The order times of [date] ("yyyy-MM-dd"), of every way of ordering. */
    fun getTimeSlots(date: String): Flow<Resource<CartTimeSlotRP>>

    fun getPaymentMethods(): Flow<Resource<List<PaymentMethod>>>

    /** Orders to pay on receipt: the created order (History), or an Error. */
    fun createOfflineOrder(order: OrderRQ): Flow<Resource<Any>>

    /** Orders and asks for the link to pay [totalPrice]: an OnlinePaymentCombine, or an Error. */
    fun createOnlineOrder(order: OrderRQ, totalPrice: Double): Flow<Resource<Any>>

    /** The user's past orders, newest first. */
    fun getOrders(): Flow<Resource<Paging<Order>>>

    /** An old order as a new cart at the order's restaurant; Success(null) when it cannot be ordered again (see RemoteImpl.reOrder). */
    fun reOrder(order: Order): Flow<Resource<ReOrderWrap>>

    fun getCart(): Flow<Cart?>

    suspend fun destroyCart()
}
