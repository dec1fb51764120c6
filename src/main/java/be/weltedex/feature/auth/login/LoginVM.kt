/*
 * Drives the login screen. loginAPI sends the credentials to the repository inside handleRequest,
 * whose onStart and onComplete hooks set and clear the loading flag in the state. The request
 * lambda hands the returned user to handleLoginSuccess. For a non-null user, that method saves the
 * user and FCM token, registers them for notifications and then posts a one-shot success event.
 * The LoginState it returns carries the result.
 */
package be.weltedex.feature.auth.login

import androidx.lifecycle.viewModelScope

import be.weltedex.base.BaseStateVM
import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.data.model.response.User
import be.weltedex.data.model.response.notification.orEmpty
import be.weltedex.data.source.repository.Repository

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LoginVM(
    private val repository: Repository,
    private val sharedPrefersManager: SharedPrefersManager
) : BaseStateVM<LoginState>(LoginState()) {

    val loginEvent = SingleLiveEvent<LoginEvent>()

    init {
        viewModelScope.launch {
            sharedPrefersManager.isLoginFlow.collect()
        }
    }

    fun loginAPI(email: String, password: String) {
        viewModelScope.launch {
            handleRequest(
                request = {
                    val user = repository.login(email, password)
                    handleLoginSuccess(user)
                }, onStart = {
                    dispatcher(stateValue.copy(isLoading = true))
                }, onComplete = {
                    dispatcher(stateValue.copy(isLoading = false))
                }
            )
        }
    }

    private suspend fun handleLoginSuccess(user: User?): LoginState {
        // The token is read before the null check, so even a failed login waits for the first
        // emission of the FCM token flow.
        val fcmToken = repository.getFcmToken().first().orEmpty()
        if (user == null) {
            // user is null on this branch, so the third positional argument is always false.
            return stateValue.copy(false, false, user != null)
        }
        repository.saveUser(user)
        repository.saveFcmToken(fcmToken)
        // collect() suspends until the registration flow finishes, so the success event is posted
        // only afterwards; an exception here stops the event from being posted.
        repository.registerNotify(fcmToken.deviceId, fcmToken.token).collect()
        loginEvent.postValue(LoginEvent.OnLoginSuccess)
        return stateValue.copy(false, false, user != null)
    }
}
