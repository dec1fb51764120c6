/*
 * Maps each payment-method load result onto the HomeTabCartVM state. Every outcome clears the
 * selected paymentMethod. Only a success replaces the method list.
 */
package be.weltedex.feature.home.tabCart.manager

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.payment.PaymentMethod
import kotlinx.coroutines.flow.FlowCollector

class LoadPaymentMethodCollector(private val owner: LoadPaymentMethodOwner) : FlowCollector<Resource<List<PaymentMethod>>> {
    override suspend fun emit(value: Resource<List<PaymentMethod>>) {
        owner.vm._state.value = when (value) {
            is Resource.Loading -> {
                owner.vm.stateValue.copy(isLoading = true, paymentMethod = null)
            }

            is Resource.Success -> {
                // When the cart belongs to a group order (its groupOrder id is non-null), the list
                // is used as received. Otherwise it goes through handleCreatePaymentMethodData
                // first.
                owner.vm.stateValue.copy(
                    isLoading = false,
                    paymentMethod = null,
                    lstPaymentMethod = if (owner.vm.cartManager.getCart()?.groupOrder?.id != null) value.data else owner.vm.handleCreatePaymentMethodData(
                        value.data
                    )
                )
            }

            is Resource.Error -> {
                // The error text goes to the message LiveData through postValue, and the existing
                // list stays in state.
                owner.vm.message.postValue(value.message)
                owner.vm.stateValue.copy(isLoading = false, paymentMethod = null)
            }
        }
    }
}

interface LoadPaymentMethodOwner {
    val vm: HomeTabCartVM
}
