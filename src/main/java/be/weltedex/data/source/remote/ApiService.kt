package be.weltedex.data.source.remote

import be.weltedex.data.model.Paging
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.User
import be.weltedex.data.model.response.cart.CartTimeSlotRP
import be.weltedex.data.model.response.cart.HolidayTime
import be.weltedex.data.model.response.history.History
import be.weltedex.data.model.response.history.Order
import be.weltedex.data.model.response.loyalty.Loyalty
import be.weltedex.data.model.response.notification.FcmRegister
import be.weltedex.data.model.response.notification.NotificationResponse
import be.weltedex.data.model.response.option.OptionResponse
import be.weltedex.data.model.response.payment.PaymentMethod
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.GroupTemplate
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.product.ProductCategory
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHourSetting
import be.weltedex.data.model.response.workspace.WorkSpaceTemplateSetting
import be.weltedex.data.model.response.workspace.WorkspaceDelivery
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The back end, relative to the base URL (SharedPrefersManager.getApiBaseUrl(), ".../api/v1/").
 * Calls that need a user carry "Authorization: Bearer <token>" (AccessInterceptor adds it).
 * An error answers with an HTTP status and an [ApiError] body.
 */
interface ApiService {
    @POST("login")
    suspend fun login(@Body body: LoginRQ): AuthResponse

    /** Logs in with the one-time token of a confirmation link. */
    @GET("auth/token/{token}")
    suspend fun loginWithToken(@Path("token") token: String): AuthResponse

    /** A new token for the (possibly expired) one in [authorization] ("Bearer <token>"). */
    @POST("auth/token/refresh")
    suspend fun refreshToken(@Header("Authorization") authorization: String?): AuthResponse

    /** Reverse geocoding in the shape of Google's geocoding answer. */
    @GET("geocode/json")
    suspend fun getGeoCoding(@Query("latlng") latlng: String, @Query("key") key: String): GeoCodingResponse

    @GET("places/detail")
    suspend fun getPlace(@Query("place_id") placeId: String?): GeoResult

    @GET("workspaces/detail")
    suspend fun getRestaurantDetail(@Query("id") id: Long?): Restaurant

    @GET("workspaces/settings")
    suspend fun getRestaurantSettings(@Query("id") id: Long?): WorkSpaceTemplateSetting

    /** The restaurant of a template app, known by the app's token. */
    @GET("templates/{token}")
    suspend fun getTemplateRestaurantDetail(@Path("token") token: String): Restaurant

    @GET("templates/{token}/settings")
    suspend fun getTemplateRestaurantSetting(@Path("token") token: String): WorkSpaceTemplateSetting

    @GET("group_templates/{token}")
    suspend fun getGroupTemplate(@Path("token") token: String): GroupTemplate

    /** The restaurants of the group app of [token]. */
    @GET("group_templates/{token}/restaurants")
    suspend fun getGroupRestaurants(@Path("token") token: String): Paging<Restaurant>

    /** Which ways of ordering (PickUpOptionsType values) the restaurant has switched on. */
    @GET("workspaces/{id}/opening_hour_settings")
    suspend fun getOpeningHourSettings(@Path("id") id: Long): Paging<WorkSpaceOpeningHourSetting>

    @GET("workspaces/{id}/holidays")
    suspend fun getHolidays(@Path("id") id: Long): Paging<HolidayTime>

    /** The coupons the user can still use at the restaurant. */
    @GET("workspaces/{id}/coupons")
    suspend fun getCoupons(@Path("id") id: Long): Paging<CouponResult>

    @GET("workspaces/{id}/payment_methods")
    suspend fun getPaymentMethods(@Path("id") id: Long): Paging<PaymentMethod>

    /** Redeems a reward of the user's card; the card after it. */
    @POST("workspaces/{id}/loyalty/redeem")
    suspend fun redeemReward(@Path("id") id: Long, @Body body: RedeemRQ): Loyalty

    @GET("workspaces/{id}/loyalty")
    suspend fun getLoyalty(@Path("id") id: Long): Loyalty

    /** The delivery terms at the coordinates; 422 when the restaurant does not deliver there. */
    @GET("workspaces/{id}/delivery")
    suspend fun getDelivery(@Path("id") id: Long, @Query("lat") lat: Double?, @Query("lng") lng: Double?): WorkspaceDelivery

    /** Stores a request to be contacted by the restaurant; answers it with its id. */
    @POST("workspaces/{id}/contact")
    suspend fun contactOrder(@Path("id") id: Long, @Body body: ContactRQ): ContactRQ

    /** The reward the user redeemed and has yet to use here, and for each product id whether it applies. */
    @GET("workspaces/{id}/my_redeem")
    suspend fun getMyRedeem(@Path("id") id: Long, @Query("product_ids[]") productIds: List<Long>): MyRedeem

    /** The order times of [date] ("yyyy-MM-dd"), of every way of ordering. */
    @GET("workspaces/{id}/timeslots")
    suspend fun getTimeSlots(@Path("id") id: Long, @Query("date") date: String): CartTimeSlotRP

    @GET("workspaces/{id}/groups")
    suspend fun getGroups(@Path("id") id: Long): Paging<Group>

    @GET("groups/detail")
    suspend fun getGroupDetail(@Query("id") id: Long?): Group

    /** The menu: categories with their products; tags are label types, courses category ids. */
    @GET("categories/products")
    suspend fun getProducts(
        @Query("workspace_id") workspaceId: Long,
        @Query("tag_ids[]") tagIds: List<Long>?,
        @Query("course_ids[]") courseIds: List<Long>?,
    ): Paging<ProductCategory>

    /** Products to suggest with those of the category: the restaurant's other categories. */
    @GET("categories/{id}/suggestions")
    suspend fun getProductSuggestions(@Path("id") categoryId: Long): Paging<Product>

    /** A product without its options (see [getProductOptions]). */
    @GET("products/{id}")
    suspend fun getProduct(@Path("id") id: Long): Product

    @GET("products/{id}/options")
    suspend fun getProductOptions(@Path("id") id: Long, @Query("limit") limit: Int?, @Query("page") page: Int?): Paging<OptionResponse>

    @POST("products/like")
    suspend fun updateProductLike(@Body body: LikeRQ): Product

    /** For each product id (as text): whether the coupon gives it a discount. */
    @POST("products/validate_coupon")
    suspend fun validateCoupon(@Body body: CouponRQ): Map<String, Boolean>

    @POST("orders")
    suspend fun createOrder(@Body body: OrderRQ): History

    /** The user's past orders, newest first. */
    @GET("orders")
    suspend fun getOrders(): Paging<Order>

    /** The link to pay [amount] (e.g. "12.35") for the order online. */
    @GET("orders/payment_link")
    suspend fun getPaymentLink(@Query("order_id") orderId: Long?, @Query("amount") amount: String): PaymentLink

    /** One of the user's orders, with its payment status now. */
    @GET("orders/{id}")
    suspend fun getOrder(@Path("id") id: Long?): History

    @POST("orders/{id}/cancel")
    suspend fun cancelOrder(@Path("id") id: Long?): History

    @POST("notifications/register")
    suspend fun registerNotify(@Body body: FcmRegister): FcmRegister

    @POST("notifications/disable")
    suspend fun disableNotify(@Body body: FcmRegister): FcmRegister

    @POST("notifications/{id}/read")
    suspend fun readNotification(@Path("id") id: Long?): NotificationResponse

    @GET("notifications")
    suspend fun getNotifications(
        @Query("workspace_id") workspaceId: Long?,
        @Query("finished_order") finishedOrder: Int,
        @Query("read") read: Int,
    ): Paging<NotificationResponse>
}

@Serializable
data class ApiError(val message: String? = null, val code: Int? = null)

@Serializable
data class RedeemRQ(@SerialName("reward_id") val rewardId: Long?)

@Serializable
data class LoginRQ(val email: String, val password: String)

@Serializable
data class AuthResponse(val data: AuthData? = null)

/** A session: the token, when it expires ("yyyy-MM-dd HH:mm:ss") and, on login, the user. */
@Serializable
data class AuthData(
    val token: String? = null,
    @SerialName("token_life_time") val tokenLifeTime: String? = null,
    val user: User? = null,
)

@Serializable
data class LikeRQ(@SerialName("product_id") val productId: Long?, val like: Boolean)

@Serializable
data class CouponRQ(
    val code: String,
    @SerialName("workspace_id") val workspaceId: Long,
    @SerialName("product_ids") val productIds: List<Long>,
    @SerialName("order_date") val orderDate: String?,
    @SerialName("schedule_date") val scheduleDate: String?,
)

@Serializable
data class PaymentLink(val url: String)

/** The user's loyalty card with the redeemed reward as `reward_data`; `validate`: product id -> whether it applies. */
@Serializable
data class MyRedeem(val loyalty: Loyalty? = null, val validate: Map<String, Boolean>? = null)

@Serializable
data class ContactRQ(val name: String, val email: String, val message: String, val id: Long? = null)

@Serializable
data class GeoCodingResponse(
    val status: String? = null,
    @SerialName("error_message") val errorMessage: String? = null,
    val results: List<GeoResult>? = null,
)

@Serializable
data class GeoResult(
    @SerialName("address_components") val addressComponents: List<AddressComponent>? = null,
    @SerialName("place_id") val placeId: String? = null,
    @SerialName("formatted_address") val formattedAddress: String? = null,
    val geometry: Geometry? = null,
)

@Serializable
data class AddressComponent(@SerialName("long_name") val longName: String? = null, val types: List<String>? = null)

@Serializable
data class Geometry(val location: GeoLocation? = null)

@Serializable
data class GeoLocation(val lat: Double? = null, val lng: Double? = null)
