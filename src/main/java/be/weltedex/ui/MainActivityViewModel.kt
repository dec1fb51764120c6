/*
 * Holds the app-wide state behind the main activity: login status, cart, notifications, FCM
 * registration, one-shot navigation events and remote-config version checks. Private flows and
 * single events are exposed read-only as LiveData, while internal ones are also written by the
 * collector and listener classes in this package. At creation it configures remote config and
 * starts three collectors on viewModelScope. User changes and FCM token changes both trigger
 * notification registration, and login events run logout before forwarding. Most repository work
 * is launched on Dispatchers.IO, and logOut returns its Job so LoginCollector can wait for it to
 * finish.
 */
package be.weltedex.ui

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import be.weltedex.BuildConfig
import be.weltedex.R
import be.weltedex.cart.CartManager
import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.extensions.await
import be.weltedex.coreSDK.utils.liveData.SingleLiveEvent
import be.weltedex.coreSDK.utils.location.GpsUtils
import be.weltedex.data.model.main.OpenRestaurantHistory
import be.weltedex.data.model.response.Restaurant
import be.weltedex.data.model.response.notification.NotificationResponse
import be.weltedex.data.source.repository.NotificationRemote
import be.weltedex.data.source.repository.Repository
import be.weltedex.feature.product.ScreenOpenFrom
import be.weltedex.template.utils.isAppGroup
import be.weltedex.template.utils.isAppTemplate
import be.weltedex.utils.AppEvent
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import org.json.JSONObject

class MainActivityViewModel(
    internal val appEvent: AppEvent,
    internal val repository: Repository,
    internal val cartManager: CartManager,
    internal val sharedPreferences: SharedPrefersManager,
    internal val remoteConfig: FirebaseRemoteConfig,
) : ViewModel() {

    /**
     * Set by UserCollector: true while the repository's user flow emits a non-null user.
     */
    var isLogin = false
        internal set
    /**
     * Each read wraps repository.getCart() in a new LiveData instance, so repeated reads give
     * separate observables.
     */
    val cartLiveData get() = repository.getCart().asLiveData()
    /**
     * Set by updateLastPreviousScreen and reset to null by LogOutSteps.
     */
    var lastPrevious: OpenRestaurantHistory? = null

    private val lockRegisterNotify = ReentrantLock()

    internal val _inboxCounting = MutableStateFlow(0)
    val inboxCounting get() = _inboxCounting.asLiveData()

    /**
     * LoginCollector posts here only after logOut's Job has been joined, so observers see the
     * value once logout state is cleared.
     */
    internal val _loginEvent = SingleLiveEvent<Boolean>(null)
    val loginEvent: LiveData<Boolean> get() = _loginEvent

    private val _gotoConfirmError = MutableStateFlow(false)
    val gotoConfirmError get() = _gotoConfirmError.asLiveData()

    private val _gotoHomeFromLoginToken = MutableStateFlow(false)
    val gotoHomeFromLoginToken get() = _gotoHomeFromLoginToken.asLiveData()

    private val _lastOpenRestaurantScreenState = SingleLiveEvent<Boolean>(null)
    val openRestaurantScreenLiveData: LiveData<Boolean> get() = _lastOpenRestaurantScreenState

    internal val _paymentDialogType = SingleLiveEvent<Pair<Int, Long?>>(0 to null)
    val paymentDialogType: LiveData<Pair<Int, Long?>> get() = _paymentDialogType

    private val _gotoConfirmRegisterSuccess = MutableStateFlow<Pair<String?, Boolean>>(null to false)
    val gotoConfirmRegisterSuccess
        get() = _gotoConfirmRegisterSuccess.asLiveData()

    internal val _newVersionAvailable = MutableStateFlow(false)
    val newVersionAvailable get() = _newVersionAvailable.asLiveData()

    init {
        initFirebaseConfigs()
        // Each collector gets its own coroutine because collect suspends for as long as the flow
        // is active; collecting them in sequence would leave the later ones waiting.
        viewModelScope.launch {
            repository.getUser().collect(UserCollector(this@MainActivityViewModel))
        }

        viewModelScope.launch {
            repository.getFcmToken().collect(TokenCollector(this@MainActivityViewModel))
        }

        viewModelScope.launch {
            appEvent.loginEvent.collect(LoginCollector(this@MainActivityViewModel))
        }
    }

    fun requestLocation(gpsUtils: GpsUtils) {
        gpsUtils.registerUpdateLocationListener(true) {
            handleCurrentLocation(it)
        }
    }

    fun loadNotifications() {
        viewModelScope.launch(Dispatchers.IO) {
            var id: Long? = null
            // Only template and group apps scope notifications to a restaurant; for others id
            // stays null. The stored template restaurant's id is used, or BuildConfig.WORKSPACE_ID
            // when none is found.
            if (isAppTemplate() || isAppGroup()) {
                val templateRestaurant = withContext(Dispatchers.IO) {
                    templateRestaurantOf(repository = repository)
                }
                id = templateRestaurant?.id ?: BuildConfig.WORKSPACE_ID
            }
            // The collection runs inside the IO coroutine, and notificationsCollector handles each
            // emitted result.
            repository.getNotifications(
                templateRestaurantId = id,
                finishedOrder = 1,
                read = 1
            ).collect(
                notificationsCollector()
            )
        }
    }

    /**
     * Returns the launched Job; LoginCollector joins it before resetting the shared login event.
     */
    fun logOut() =
        viewModelScope.launch(Dispatchers.IO) {
            LogOutSteps(this@MainActivityViewModel).execute()
        }

    fun updateLastPreviousScreen(@ScreenOpenFrom screenType: Int, restaurantId: Long?) {
        lastPrevious = OpenRestaurantHistory(screenType, restaurantId)
    }

    fun updateCurrentLanguage() {

        // Falls back to "nl" only when no language code is stored; an existing choice is left
        // unchanged.
        if (sharedPreferences.getAppLanguageCode() == null) {
            sharedPreferences.setAppLanguageCode("nl")
        }

    }

    /**
     * Same two steps as destroyCart, but launched on viewModelScope instead of running on the
     * caller's thread; destroy always precedes reset.
     */
    fun clearOldCart() {
        viewModelScope.launch {
            cartManager.destroyCart()
            cartManager.resetCartManager()
        }
    }

    /**
     * The callback is skipped when the cart has no restaurant.
     */
    fun getRestaurantInCart(callBack: (Restaurant) -> Unit) {
        viewModelScope.launch {
            cartManager.getRestaurant()?.let {
                callBack(it)
            }
        }
    }

    fun openLastRestaurant() {
        _lastOpenRestaurantScreenState.value = true
    }

    fun destroyCart() {
        cartManager.destroyCart()
        cartManager.resetCartManager()
    }

    /**
     * Does nothing without stored authorization or stored FCM register data. The token is
     * refreshed first so the server receives the current one. The repository must also implement
     * NotificationRemote, or the cast throws ClassCastException. collect() with no action just
     * drives the request flow to completion.
     */
    internal suspend fun registerNotify() {
        if (sharedPreferences.getAuthorization() == null) {
            return
        }
        forceResetUserToken()
        val registerData = repository.getFcmToken().first() ?: return

        (repository as NotificationRemote).registerNotify(
            registerData.deviceId,
            registerData.token
        ).collect()

        LogUtils.e(registerData.deviceId)
    }

    val restaurantInCart get() = cartManager.getRestaurant()

    /**
     * Each location update's repository work is moved onto Dispatchers.IO.
     */
    private fun handleCurrentLocation(location: Location) {
        viewModelScope.launch(Dispatchers.IO) {
            handleLocationUpdate(repository, location)
        }
    }

    /**
     * Runs only while authorization is stored and FCM register data exists. It deletes the current
     * FCM token and tells the server to stop notifications for the stored deviceId. It then
     * fetches a fresh token and saves it under the same deviceId. The repository must also
     * implement NotificationRemote for the cast to succeed.
     */
    internal suspend fun disableNotification() {
        if (sharedPreferences.getAuthorization() == null) {
            return
        }
        val registerData = repository.getFcmToken().first() ?: return

        FirebaseMessaging.getInstance().deleteToken().await()
        (repository as NotificationRemote).disableNotify(
            registerData.deviceId,
        ).collect()

        val newFcmToken = FirebaseMessaging.getInstance().token.await()
        repository.saveFcmToken(registerData.copy(token = newFcmToken))
    }

    fun readNotification(data: NotificationResponse) {
        viewModelScope.launch(Dispatchers.IO) {
            readNotificationSteps(repository, data)
        }
    }

    fun checkOrderInCart() {
        viewModelScope.launch(Dispatchers.IO) {
            checkOrderInCartSteps(repository)
        }
    }

    fun cancelOrder(callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            cancelOrderSteps(repository, callback)
        }
    }

    /**
     * orderDetail is cleared and then save() is called so the cleared value is written back.
     */
    fun removeOldHistory() {
        viewModelScope.launch(Dispatchers.IO) {
            cartManager.apply {
                orderDetail = null
                save()
            }
        }
    }

    /**
     * Only the success path has a listener; StableVersionListener then updates newVersionAvailable
     * from the activated values.
     */
    fun fetchFirebaseConfig() {
        viewModelScope.launch {
            remoteConfig.fetchAndActivate()
                .addOnSuccessListener(StableVersionListener(this@MainActivityViewModel))
        }
    }

    private fun initFirebaseConfigs() {
        val configSetting = remoteConfigSettings {
            // Firebase fetches remote values at most once per 3600 seconds; fetchAndActivate calls
            // inside that window reuse cached values.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSetting)

        // Values from this XML resource apply until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /**
     * Returns early when no FCM register data is stored. Otherwise it replaces only the token with
     * Firebase's current one, keeping deviceId, and records 1L as the token update time.
     */
    internal suspend fun forceResetUserToken() {
        val registerData = repository.getFcmToken().first() ?: return
        val newFcmToken = FirebaseMessaging.getInstance().token.await()
        repository.saveFcmToken(registerData.copy(token = newFcmToken))

        sharedPreferences.setFirebaseTokenUpdateTime(1L)
    }

    /**
     * Returns the first "apps" entry whose app_id matches, or null when stableVersions is null or nothing
     * matches. A missing "apps" array throws, because it is read outside the try. Entries that are
     * not objects are logged and skipped.
     */
    internal fun filterCurrentSetting(stableVersions: JSONObject?): JSONObject? {
        var currentSettings: JSONObject? = null
        // Example: with apps = [5, {app_id matching}], index 0 makes getJSONObject throw, so it is
        // logged, and the object at index 1 is returned.
        stableVersions?.getJSONArray("apps")?.let { appsJson ->
            for (index in 0 until appsJson.length()) {
                try {
                    val appJson = appsJson.getJSONObject(index)
                    if (appJson.optString("app_id") == BuildConfig.APPLICATION_ID) {
                        currentSettings = appJson
                        break
                    }
                } catch (e: Exception) {
                    LogUtils.e("cannot get config by ID")
                }
            }
        }

        return currentSettings
    }
}
