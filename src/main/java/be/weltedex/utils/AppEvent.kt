package be.weltedex.utils

import kotlinx.coroutines.flow.MutableSharedFlow

/** App-wide events. */
class AppEvent {
    /** true: the session is lost and the user must sign in again; null: the event was handled. */
    val loginEvent = MutableSharedFlow<Boolean?>(replay = 1)
}
