package be.weltedex.ui

import android.location.Location
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.Paging
import be.weltedex.data.model.PlaceAutocomplete
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.notification.NotificationResponse
import be.weltedex.data.source.repository.Repository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/** paymentDialogType: the online payment of the order in the cart failed, or went through. */
const val PAYMENT_FAILED = 1
const val PAYMENT_PAID = 2

/** The answer of a back-end call (what follows Loading). */
private suspend fun <T> Flow<Resource<T>>.answer() = first { it !is Resource.Loading }

internal suspend fun templateRestaurantOf(repository: Repository): Restaurant? = repository.getTemplateRestaurant().first()

/** Counts the unread notifications into the inbox badge. */
internal fun MainActivityViewModel.notificationsCollector() = FlowCollector<Resource<Paging<NotificationResponse>>> { answer ->
    answer.onSuccess { page -> _inboxCounting.value = page.data?.data.orEmpty().count { it.read != true } }
}

/** The device's position becomes the current location: the one place geocoded there, else the bare position. */
internal suspend fun handleLocationUpdate(repository: Repository, location: Location) {
    val place = repository.getGeoCoding(location.latitude, location.longitude).answer().data as? PlaceAutocomplete
    repository.saveSelectedLocation(
        (place ?: PlaceAutocomplete(latitude = location.latitude, longitude = location.longitude)).copy(isCurrentLocation = true)
    )
}

internal suspend fun MainActivityViewModel.readNotificationSteps(repository: Repository, data: NotificationResponse) {
    if (repository.readNotification(data.id).answer() is Resource.Success && data.read != true) {
        _inboxCounting.update { (it - 1).coerceAtLeast(0) }
    }
}

/** Asks the server how the online payment of the order kept in the cart went. */
internal suspend fun MainActivityViewModel.checkOrderInCartSteps(repository: Repository) {
    val id = repository.getCart().first()?.orderDetail?.id ?: return
    when (repository.getOrderDetail(id).answer().data?.paymentStatus) {
        "failed" -> _paymentDialogType.postValue(PAYMENT_FAILED to id)
        "paid" -> _paymentDialogType.postValue(PAYMENT_PAID to id)
    }
}

/** Cancels the order kept in the cart; [callback] says whether the server did. */
internal suspend fun cancelOrderSteps(repository: Repository, callback: (Boolean) -> Unit) {
    val id = repository.getCart().first()?.orderDetail?.id
    callback(id != null && repository.cancelOrder(id).answer() is Resource.Success)
}
