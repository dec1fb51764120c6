package be.weltedex.feature.product

import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.DeliverySetting
import be.weltedex.data.model.response.OrderSetting
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.product.CouponResult
import be.weltedex.data.model.response.product.ProductCategory
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHour
import java.time.LocalDate
import kotlinx.serialization.json.JsonElement

/**
 * The menu screen: the restaurant with its ordering settings, its coupons and holiday note, and
 * the categories shown (`categories`) beside the lists they were filtered from.
 */
data class RestaurantState(
    val isLogin: Boolean = false,
    val isLoading: Boolean = false,
    val name: String? = null,
    val imageUrl: String? = null,
    val templateRestaurant: Restaurant? = null,
    val pickUpExtra: JsonElement? = null,
    val pickUpSetting: JsonElement? = null,
    val deliverySettings: DeliverySetting? = null,
    val orderTimeSlots: JsonElement? = null,
    val deliveryFeeSettings: JsonElement? = null,
    val orderSetting: OrderSetting? = null,
    val deliveryFeeExtraOptions: JsonElement? = null,
    val openingHours: List<WorkSpaceOpeningHour>? = null,
    val selectedDay: LocalDate = LocalDate.now(),
    val regularOpeningTime: List<WorkSpaceOpeningHour>? = null,
    val coupons: List<CouponResult>? = null,
    val error: String? = null,
    val originalProducts: List<ProductCategory>? = null,
    val originalCategories: List<ProductCategory>? = null,
    val categories: List<ProductCategory>? = null,
    val productsFilter: List<ProductCategory>? = null,
    val isFilterLiked: Boolean = false,
    val categoryPosition: Int = -1,
    val isSearch: Boolean = false,
    /** Minutes an order takes to prepare. */
    val preparingTime: Int? = null,
    val orderModel: PickUpOptionsType? = null,
    /** The moment ordered for, in [PATTERN_DATE_TIME_SERVER]. */
    val scheduleTime: String? = null,
    val isGroupOrder: Boolean = false,
    /** The day chosen to order for, in [PATTERN_DATE_TIME_SERVER]. */
    val orderDate: String? = null,
    val holiday: String? = null,
)

/** Which screen opened the menu ([ScreenOpenFrom] values): the menu itself, or an order "as soon as possible". */
enum class ScreenOpenFromType(val value: Int) { MENU(0), ASAP(1) }
