package be.weltedex.utils

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** App-wide events. */
class AppEvent {
    /**
     * true: the session is lost and the user must sign in again; null: the event was handled.
     * An emit never suspends (the newest value replaces an unread one), so an emitter holding a lock,
     * or the collector itself, never waits on it.
     */
    val loginEvent = MutableSharedFlow<Boolean?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
