/*
 * Turns each emission of the token-login flow into changes on the view model. Loading sets the
 * loading flag. Error publishes the message and later clears it. Success saves the user, raises
 * one of two navigation flags, then resets them. It writes straight into ConfirmSuccessVM's
 * mutable flows, so it only works with that view model.
 */
package be.weltedex.feature.confirm.confirmsuccess

import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.model.response.User
import be.weltedex.template.utils.isAppGroup
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class AuthLoginTokenCollector(private val vm: ConfirmSuccessVM) : FlowCollector<Resource<User>> {
    override suspend fun emit(value: Resource<User>) {
        when (value) {
            Resource.Loading -> {
                vm._state.value = vm.stateValue.copy(loading = true)
            }

            is Resource.Error -> {
                vm._message.value = value.message
                vm._state.value = vm.stateValue.copy(loading = false)
                // Clear the one-shot message once observers have received it
                delay(100)
                vm._message.value = null
            }
            is Resource.Success -> {
                value.data?.let {
                    vm.repository.saveUser(it)
                }
                // Outside app-group mode, login goes straight to success. In group mode the user
                // must pick a group while no template restaurant is stored yet.
                if (!isAppGroup()) {
                    vm._loginSuccess.value = true
                }else{
                    val templateRestaurantFlow = vm.repository.getTemplateRestaurant()
                    // first() suspends until the repository flow emits once, and only that first
                    // value is checked.
                    if (templateRestaurantFlow.first() == null){
                        vm._selectGroup.value = true
                    }else{
                        vm._loginSuccess.value = true
                    }


                }
                vm._state.value = vm.stateValue.copy(loading = false)
                // Reset the one-shot navigation events once observers have received them
                delay(100)
                // Both flags go back to false, even though only one was raised. A StateFlow drops
                // a value equal to the current one, so without this reset a later true would not
                // reach observers.
                vm._loginSuccess.value = false
                vm._selectGroup.value = false
            }
        }
    }
}
