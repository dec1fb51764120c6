package be.weltedex.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * A view model whose screen state is one value of [S]. Collectors and fragments read and write
 * the members directly, so they are all public.
 */
abstract class BaseStateVM<S>(initialState: S) : ViewModel() {
    val _state = MutableStateFlow(initialState)
    val stateValue: S get() = _state.value
    val state: LiveData<S> = _state.asLiveData()

    /** Messages for the user (errors from the repository); null clears the last one. */
    val message = MutableLiveData<String?>()
    /** The same channel as [message], under the name some collectors write. */
    val _message: MutableLiveData<String?> get() = message

    /** Every state change and every non-null message, in the order they happen. */
    val uiState: Flow<UiChange<S>>
        get() = merge(
            _state.map { UiChange(it, null) },
            message.asFlow().filterNotNull().map { UiChange(stateValue, it) },
        )

    fun dispatcher(state: S) {
        _state.value = state
    }

    /**
     * Runs [onStart], makes the state [request] returns current (when it fails, its message goes to
     * [message] instead), then runs [onComplete].
     */
    suspend fun handleRequest(request: suspend () -> S, onStart: () -> Unit, onComplete: () -> Unit) {
        onStart()
        try {
            dispatcher(request())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message.postValue(e.message)
        }
        onComplete()
    }
}

/** One change seen through [BaseStateVM.uiState]: the whole state, or a repository message. */
class UiChange<S>(private val state: S, private val message: String?) {
    fun onAllChange(block: (S) -> Unit) {
        if (message == null) block(state)
    }

    fun onRepositoryMessageChange(block: (String) -> Unit) {
        message?.let(block)
    }
}
