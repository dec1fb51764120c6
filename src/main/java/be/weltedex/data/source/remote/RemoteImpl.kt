package be.weltedex.data.source.remote

import android.content.Context
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.request.order.OrderRQ
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.history.History
import be.weltedex.data.model.response.product.Group
import be.weltedex.data.model.response.product.Product
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHourSetting
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/**
 * The back end as the app uses it. Calls without a restaurant or group argument are for the
 * current restaurant [workspaceId] and group [groupId].
 */
class RemoteImpl(
    val apiService: ApiService,
    val context: Context,
    val firebaseAnalytics: FirebaseAnalytics,
    private val workspaceId: () -> Long,
    private val groupId: () -> Long?,
) {
    /** Runs the call off the main thread; a failure is thrown. */
    suspend fun <T> safeApiCoroutineResult(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    /** Loading, then the call's Success or Error. */
    fun <T> safeApiResult(block: suspend () -> T): Flow<Resource<T>> = flow {
        emit(Resource.Loading)
        emit(resourceOf(block))
    }.flowOn(Dispatchers.IO)

    /** The call's Success, or its failure as an Error (see [errorOf]). */
    suspend fun <T> resourceOf(block: suspend () -> T): Resource<T> = try {
        Resource.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorOf(e)
    }

    /** This back end with restaurant [id] as the current one (null: unchanged). */
    fun at(id: Long?) = id?.let { RemoteImpl(apiService, context, firebaseAnalytics, { it }, groupId) } ?: this

    suspend fun restaurantDetailAsync(): Resource<Restaurant> = resourceOf { apiService.getRestaurantDetail(workspaceId()) }

    suspend fun restaurantOpenHourSettingAsync(): List<WorkSpaceOpeningHourSetting>? =
        resourceOf { apiService.getOpeningHourSettings(workspaceId()) }.data?.data

    suspend fun groupDetailAsync(): Group? = resourceOf { apiService.getGroupDetail(groupId()) }.data

    /** The product with its current options; null when it cannot be fetched. */
    suspend fun newProductInfoAsync(productId: Long): Product? =
        resourceOf { ProductDetailWithOptions(this, productId).load() }.data

    suspend fun orderAsync(orderBody: OrderRQ): Resource<History> = resourceOf { apiService.createOrder(orderBody) }

    /** The link to pay [amount] ("12.35") for the order online. */
    suspend fun paymentLinkAsync(order: History, amount: String): Resource<String> =
        resourceOf { apiService.getPaymentLink(order.id, amount).url }

    suspend fun getWorkSpaceDetail(token: String) = TemplateRestaurantDetailCall(this, token).call()

    suspend fun workSpaceDetailById(id: Long): Restaurant = WorkSpaceDetailCall(this, id).call()

    /** Orders the cart to pay on receipt: Loading, then the created order (History), or an Error. */
    fun createOfflineOrder(orderBody: OrderRQ): Flow<Resource<Any>> =
        flow { coroutineScope { collectOfflineOrder(this, orderBody, this@flow) } }.catchError()

    /** Orders the cart and asks for the payment link of [totalPrice]: an OnlinePaymentCombine, or an Error. */
    fun createOnlineOrder(orderBody: OrderRQ, totalPrice: Any): Flow<Resource<Any>> =
        flow { coroutineScope { collectOnlineOrder(this, orderBody, totalPrice, this@flow) } }.catchError()

    /** Loading, then the street addresses nearest to the coordinates (none given: an Error). */
    fun getAllGeoCoding(lat: Double?, lng: Double?): Flow<Resource<List<PlaceAutocomplete>>> = flow {
        emit(Resource.Loading)
        if (lat == null || lng == null) emit(Resource.Error("No coordinates")) else collectGeoCoding(this@RemoteImpl, lat, lng)
    }.catchError()

    /** The one address for the coordinates (a PlaceAutocomplete, or null), or an Error. */
    fun getGeoCoding(lat: Double, lng: Double): Flow<Resource<*>> =
        flow<Resource<*>> { GeoCodingCollector(this@RemoteImpl, lat, lng, this).collect() }.catchError()
}

private val errorJson = Json { ignoreUnknownKeys = true }

/** An HTTP failure as the server's message and code (its own code, else the HTTP status); others by their message. */
fun errorOf(e: Throwable): Resource.Error = (e as? HttpException)?.let { http ->
    val body = runCatching { errorJson.decodeFromString(ApiError.serializer(), http.response()!!.errorBody()!!.string()) }.getOrNull()
    Resource.Error(body?.message ?: http.message(), body?.code ?: http.code())
} ?: Resource.Error(e.message ?: e.javaClass.simpleName)

internal fun <T> Flow<Resource<T>>.catchError(): Flow<Resource<T>> = catch { emit(errorOf(it)) }
