package be.weltedex.ui

import kotlinx.coroutines.flow.FlowCollector

class LoginCollector(private val model: MainActivityViewModel) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // Null is the reset value emitted below, so it is ignored here.
        if (value == null) return
        // logOut runs in its own coroutine; the event is reset and forwarded once it has finished.
        model.logOut().join()

        // Reset the shared event so it is handled only once
        model.appEvent.loginEvent.emit(null)
        // postValue because this collector may not run on the main thread.
        model._loginEvent.postValue(value)
    }
}
