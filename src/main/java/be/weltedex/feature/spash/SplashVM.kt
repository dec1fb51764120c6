package be.weltedex.feature.spash

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import be.weltedex.coreSDK.request.model.Resource
import be.weltedex.data.source.repository.Repository
import be.weltedex.template.utils.isAppGeneral
import be.weltedex.template.utils.isAppGroup
import be.weltedex.template.utils.isAppTemplate
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Decides where the app starts. Deep links (scheme "weltedex"): host "register" validates a new
 * account, host "login" logs in; both carry the query parameter "token".
 */
class SplashVM(private val repository: Repository) : ViewModel() {
    private val _state = MutableLiveData<SplashState>()
    val state: LiveData<SplashState> get() = _state

    /** Decides once, from the launching intent's [link]. */
    fun start(link: Uri?) {
        if (_state.value != null) return
        _state.value = SplashState.Loading
        viewModelScope.launch { _state.value = decide(link) }
    }

    private suspend fun decide(link: Uri?): SplashState {
        // Template apps load their own restaurant (by app token), group apps the one chosen.
        val template = repository.getTemplateRestaurant().first()
        if (isAppTemplate() || (isAppGroup() && template != null)) {
            val detail = repository.getTemplateRestaurantDetail(template?.id).first { it !is Resource.Loading }
            val (restaurant, setting) = (detail as? Resource.Success)?.data ?: return SplashState.FailedToLoadRestaurantDetail
            repository.saveTemplateRestaurant(restaurant)
            // A template app takes its restaurant's colour and theme mode; a changed theme mode
            // needs a fresh start (a first start just stores it).
            if (isAppTemplate()) with(SPUtils.getInstance()) {
                put("template.color.primary", setting.color)
                val mode = setting.themeMode ?: return@with
                val stored = getInt("template.theme.mode", mode)
                put("template.theme.mode", mode)
                if (stored != mode) return SplashState.ForceChangeTheme
            }
        }
        val deepLink = link?.takeIf { it.scheme == "weltedex" }
        val token = deepLink?.getQueryParameter("token")
        if (token != null && deepLink?.host == "register") return SplashState.ValidateRegister(token)
        if (token != null && deepLink?.host == "login") {
            val login = repository.authLoginWithToken(token).first { it !is Resource.Loading }
            val user = (login as? Resource.Success)?.data ?: return SplashState.LoginWithTokenFailed
            repository.saveUser(user)
            return SplashState.LoginWithTokenSuccess
        }
        return when {
            repository.getUser().first() != null -> SplashState.Authorized
            isAppGroup() && template == null -> SplashState.SelectGroupTemplate
            // Template and group apps let guests in; the general app starts at login.
            isAppGeneral() -> SplashState.Unauthorized
            else -> SplashState.SkipLogin
        }
    }
}
