package be.weltedex.feature.auth.login

/** The login screen: a request running, the last one refused, a user signed in. */
data class LoginState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isLoggedIn: Boolean = false,
)

sealed class LoginEvent {
    object OnLoginSuccess : LoginEvent()
}
