/*
 * Holds whether the action is loading and an optional tint color.
 */
package be.weltedex.feature.confirm.confirmsuccess

data class ConfirmSuccessState(
    val loading: Boolean = false,
    val primaryColor: Int? = null,
)
