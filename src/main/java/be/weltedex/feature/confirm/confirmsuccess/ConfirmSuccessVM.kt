/*
 * Holds the confirm-success screen state: a loading flag and a primary colour in the base state,
 * plus two navigation flags exposed as LiveData. In app-group mode, construction starts loading
 * the group template and stores it, with its colour, in the repository and in preferences.
 * authLoginWithToken passes the login flow to AuthLoginTokenCollector, which writes back into
 * these flows.
 */
package be.weltedex.feature.confirm.confirmsuccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import be.weltedex.base.BaseStateVM
import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.extensions.stringToColor
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.source.repository.Repository
import be.weltedex.template.utils.isAppGroup
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ConfirmSuccessVM(val repository: Repository, private val sharedPrefersManager: SharedPrefersManager) : BaseStateVM<ConfirmSuccessState>(ConfirmSuccessState()) {

    /**
     * These flows are public and mutable so AuthLoginTokenCollector can set and reset them.
     * Observers should use the LiveData views below.
     */
    val _loginSuccess = MutableStateFlow(false)
    val _selectGroup = MutableStateFlow(false)
    /**
     * asLiveData collects the flow only while the LiveData has active observers.
     */
    val loginSuccess: LiveData<Boolean> = _loginSuccess.asLiveData()
    val selectGroup: LiveData<Boolean> = _selectGroup.asLiveData()

    init {
        if (isAppGroup()) {
            viewModelScope.launch {
                repository.getGroupTemplateByToken("").collect {
                    when (it) {
                        is Resource.Loading -> {
                            _state.value = stateValue.copy(loading = true)
                        }
                        is Resource.Error -> {
                            // Error only clears loading and publishes no message, unlike the login
                            // collector.
                            _state.value = stateValue.copy(loading = false)
                        }
                        is Resource.Success -> {
                            // A success with no data is skipped, so loading stays as the Loading
                            // emission set it.
                            val group = it.data ?: return@collect
                            repository.saveGroupTemplate(group)
                            // The colour is kept in three places: the preferences manager, SPUtils
                            // and the state. A null color gives a null primaryColor, because
                            // stringToColor is reached through a safe call.
                            sharedPrefersManager.setAppColorPrimary(group.color)
                            SPUtils.getInstance().put("template.color.primary", group.color)
                            SPUtils.getInstance().put("template.theme.mode", 2)
                            SPUtils.getInstance().put("template.type", "group")
                            _state.value = stateValue.copy(
                                loading = false,
                                primaryColor = group.color?.stringToColor()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null token does nothing: no loading state and no navigation. Each non-null call launches a
     * new, separate collection, and repeated calls are not deduplicated.
     */
    fun authLoginWithToken(token: String?) {
        if (token != null) {
            viewModelScope.launch {
                repository.authLoginWithToken(token).collect(AuthLoginTokenCollector(this@ConfirmSuccessVM))
            }
        }
    }
}
