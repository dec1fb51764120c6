/*
 * Holds the app-wide objects as lazy properties, each built on first read, so the order of reads
 * decides the order of construction. A network call passes through apiService, whose client runs
 * every request through accessInterceptor; that interceptor depends on refreshTokenManager, which
 * reaches apiService only through a lambda. viewModelFactory builds screen view models from these
 * shared objects. inject fills a screen's `@Inject` fields by looking up a public getter of
 * matching type. onCreate only initialises the utility library.
 */
package be.weltedex

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import be.weltedex.cart.CartManager
import be.weltedex.coreSDK.base.SharedPrefersManager
import be.weltedex.coreSDK.utils.location.GpsUtils
import be.weltedex.data.source.remote.ApiService
import be.weltedex.data.source.remote.RemoteImpl
import be.weltedex.data.source.repository.LocalStore
import be.weltedex.data.source.repository.RepositoryImpl
import be.weltedex.feature.product.detail.ProductDetailDialogVM
import be.weltedex.feature.product.startOrder.StartOrderVM
import be.weltedex.feature.auth.login.LoginVM
import be.weltedex.feature.confirm.confirmsuccess.ConfirmSuccessVM
import be.weltedex.feature.home.tabLoyalty.loyaltyDetail.LoyaltyDetailVM
import be.weltedex.feature.home.tabLoyalty.loyaltyDetail.LoyaltyDetailVM_AssistedFactory_Factory
import be.weltedex.feature.home.tabCart.manager.HomeTabCartVM
import be.weltedex.feature.home.tabCart.suggestion.ProductsSuggestionVM
import be.weltedex.feature.home.tabCart.suggestion.ProductsSuggestionVM_AssistedFactory_Factory
import be.weltedex.feature.home.tabHome.TabMainVM
import be.weltedex.feature.home.tabHome.TabMainVM_AssistedFactory_Factory
import be.weltedex.feature.home.tabLoyalty.loyaltyList.TabLoyaltyVM
import be.weltedex.feature.home.tabLoyalty.loyaltyList.TabLoyaltyVM_AssistedFactory_Factory
import be.weltedex.feature.home.tabSearch.searchResultList.HomeTabSearchVM
import be.weltedex.feature.home.tabSearch.searchResultList.HomeTabSearchVM_AssistedFactory_Factory
import be.weltedex.feature.homeHistory.HomeHistoryVM
import be.weltedex.feature.homeHistory.HomeHistoryVM_AssistedFactory_Factory
import be.weltedex.feature.homeSearch.HomeSearchVM
import be.weltedex.feature.spash.SplashVM
import be.weltedex.group.groupSelecting.GroupSelectingVM
import be.weltedex.ui.MainActivityViewModel
import be.weltedex.utils.AppEvent
import be.weltedex.utils.RefreshTokenManager
import be.weltedex.utils.interceptor.AccessInterceptor
import com.blankj.utilcode.util.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.lang.reflect.Modifier
import javax.inject.Inject
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The application: builds the object graph once, by hand (no annotation processor runs). Each part
 * is made on first use, so the back end's address (SharedPrefersManager.setApiBaseUrl) can be set
 * after onCreate and before the first call.
 */
@OptIn(ExperimentalSerializationApi::class)
class App : Application() {
    val json by lazy { Json { ignoreUnknownKeys = true } }
    val sharedPrefersManager by lazy { SharedPrefersManager(this) }
    val appEvent by lazy { AppEvent() }
    /**
     * The lambda defers the lookup: apiService's client needs accessInterceptor, which needs this
     * object, so reading apiService here would re-enter the lazy chain while it is still being
     * built.
     */
    val refreshTokenManager by lazy { RefreshTokenManager(sharedPrefersManager) { apiService } }
    val accessInterceptor by lazy { AccessInterceptor(json, appEvent, refreshTokenManager, sharedPrefersManager) }
    /**
     * The base URL is read once, when this instance is built; setApiBaseUrl calls made after that
     * do not change it.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(sharedPrefersManager.getApiBaseUrl())
            .client(OkHttpClient.Builder().addInterceptor(accessInterceptor).build())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
    }
    val localStore by lazy { LocalStore(this, json) }
    /**
     * The workspace and group ids are passed as references, not values, so each read gets the
     * value stored at that moment.
     */
    val remote by lazy { RemoteImpl(apiService, this, FirebaseAnalytics.getInstance(this), localStore::workspaceId, localStore::groupId) }
    /** The Repository, also the NotificationRemote. */
    val repository by lazy { RepositoryImpl(remote, localStore, sharedPrefersManager, refreshTokenManager) }
    /**
     * CartManager loads the stored cart when it is constructed, so the first read of this property
     * fixes the starting cart.
     */
    val cartManager by lazy { CartManager(localStore) }
    val gpsUtils by lazy { GpsUtils(this) }
    val remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    /** Creates every view model of the app; the base fragments, dialogs and activities use it. */
    val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // `when` compares Class objects for equality, so a subclass of a listed view model falls
        // to the else branch. That branch calls a public no-argument constructor and throws when
        // there is none.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(
            when (modelClass) {
                ProductDetailDialogVM::class.java -> ProductDetailDialogVM(repository, cartManager, this@App)
                StartOrderVM::class.java -> StartOrderVM(repository)
                MainActivityViewModel::class.java ->
                    MainActivityViewModel(appEvent, repository, cartManager, sharedPrefersManager, remoteConfig)
                SplashVM::class.java -> SplashVM(repository)
                LoginVM::class.java -> LoginVM(repository, sharedPrefersManager)
                ConfirmSuccessVM::class.java -> ConfirmSuccessVM(repository, sharedPrefersManager)
                GroupSelectingVM::class.java -> GroupSelectingVM(repository, sharedPrefersManager)
                // Each request builds a new factory from provider lambdas and passes it an empty
                // SavedStateHandle, so these view models get neither fragment arguments nor
                // restored state through it.
                LoyaltyDetailVM::class.java ->
                    LoyaltyDetailVM_AssistedFactory_Factory.create({ repository }, { this@App }).get().create(SavedStateHandle())
                HomeTabCartVM::class.java -> HomeTabCartVM(repository, cartManager)
                ProductsSuggestionVM::class.java ->
                    ProductsSuggestionVM_AssistedFactory_Factory.create { repository }.get().create(SavedStateHandle())
                TabMainVM::class.java -> TabMainVM_AssistedFactory_Factory.create { repository }.get().create(SavedStateHandle())
                TabLoyaltyVM::class.java -> TabLoyaltyVM_AssistedFactory_Factory.create { repository }.get().create(SavedStateHandle())
                HomeTabSearchVM::class.java ->
                    HomeTabSearchVM_AssistedFactory_Factory.create({ this@App }, { repository }).get().create(SavedStateHandle())
                HomeHistoryVM::class.java ->
                    HomeHistoryVM_AssistedFactory_Factory.create({ this@App }, { repository }, { cartManager }).get().create(SavedStateHandle())
                HomeSearchVM::class.java -> HomeSearchVM(repository, this@App)
                else -> modelClass.getConstructor().newInstance()
            }
        )
    }

    /** Fills the `@Inject` fields of [target] (a screen) with this graph's object of the field's type. */
    fun inject(target: Any) = generateSequence<Class<*>>(target.javaClass) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }.filter { it.isAnnotationPresent(Inject::class.java) }
        .forEach { field ->
            val getter = App::class.java.declaredMethods.first {
                // Kotlin properties are read through public getX methods, so a field is matched
                // with the first such getter whose type fits. getDeclaredMethods returns methods
                // in no fixed order, so a field of a broad type such as Any may get any matching
                // object. When no getter matches, first throws NoSuchElementException.
                Modifier.isPublic(it.modifiers) && it.name.startsWith("get") && it.parameterCount == 0 && field.type.isAssignableFrom(it.returnType)
            }
            // Needed because `@Inject` fields are usually private or protected.
            field.isAccessible = true
            // Invoking the getter builds the lazy object if nothing has read it yet.
            field.set(target, getter.invoke(this))
        }

    override fun onCreate() {
        super.onCreate()
        // Registers the application with the utility library, whose SPUtils and BarUtils helpers
        // the screens call.
        Utils.init(this)
    }
}
