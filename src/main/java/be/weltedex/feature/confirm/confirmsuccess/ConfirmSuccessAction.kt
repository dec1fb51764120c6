package be.weltedex.feature.confirm.confirmsuccess

/** What the confirm screen's action button does: nothing (back), log in with the token, or go to login. */
enum class ConfirmSuccessAction { None, Ready, ChangePassword }
