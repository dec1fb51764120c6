package be.weltedex.feature.product

import be.weltedex.config.PickUpOptionsType
import be.weltedex.data.model.response.OrderSetting
import be.weltedex.data.model.response.workspace.WorkSpaceOpeningHour
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

const val PATTERN_DATE_TIME_SERVER = "yyyy-MM-dd HH:mm:ss"
const val PATTERN_TIME_SHORT = "HH:mm"

/** OrderSetting.scheduleTimeType of orders "as soon as possible" (2 = for a chosen time). */
const val ASAP = 1

private val serverFormat = DateTimeFormatter.ofPattern(PATTERN_DATE_TIME_SERVER, Locale.US)

object DateUtils {
    /** The first day orders are taken for: today plus the delivery setting's days and months. */
    fun getDfo(day: Int, month: Int): LocalDate = LocalDate.now().plusMonths(month.toLong()).plusDays(day.toLong())
}

object TimeUtils {
    /**
     * When an order placed [now] for [selectedDay] can be ready: now plus the preparing minutes, but
     * not before that day's regular opening for the order type (delivery hours for Delivery).
     */
    @Suppress("UNUSED_PARAMETER")
    fun getAsapTime(
        selectedDay: LocalDate,
        now: String,
        regularOpeningTime: List<WorkSpaceOpeningHour>?,
        preparingTime: Int?,
        orderSetting: OrderSetting?,
        orderType: PickUpOptionsType?,
    ): String? {
        val day = selectedDay.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.US)
        val opening = regularOpeningTime?.firstOrNull {
            it.dayOfWeek.equals(day, true) && (it.isDelivery == true) == (orderType == PickUpOptionsType.Delivery)
        }?.startTime?.let(LocalTime::parse) ?: LocalTime.MIN
        val ready = LocalDateTime.parse(now, serverFormat).plusMinutes((preparingTime ?: 0).toLong())
        return maxOf(ready, selectedDay.atTime(opening)).format(serverFormat)
    }
}

/** The chosen order day, or "" when none is chosen. */
fun getSelectedDateInput(state: RestaurantState): String = state.orderDate.orEmpty()

/** The start of the day of [date] (both [PATTERN_DATE_TIME_SERVER]); "" when it cannot be read. */
fun convertOriginalDateToDefault(date: String?): String =
    runCatching { LocalDateTime.parse(date, serverFormat).toLocalDate().atStartOfDay().format(serverFormat) }.getOrDefault("")
