package be.weltedex.feature.spash

/** Where the app goes from the splash screen; [SplashStateObserver] carries each one out. */
sealed class SplashState {
    object Loading : SplashState()
    object Authorized : SplashState()
    object SelectGroupTemplate : SplashState()
    object SkipLogin : SplashState()
    object Unauthorized : SplashState()
    class ValidateRegister(val token: String?) : SplashState()
    object LoginWithTokenSuccess : SplashState()
    object LoginWithTokenFailed : SplashState()
    object FailedToLoadRestaurantDetail : SplashState()
    object ForceChangeTheme : SplashState()
}
