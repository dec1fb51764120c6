package be.weltedex.feature.auth.login

/** The login screen: whether a request is running. */
data class LoginState(
    val isLoading: Boolean = false,
)

sealed class LoginEvent {
    object OnLoginSuccess : LoginEvent()
}
