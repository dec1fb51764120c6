package be.weltedex.coreSDK.request.model

/** The state of one request: loading, its data, or its error message and code. */
sealed class Resource<out T> {
    /** The data of a Success, else null. */
    open val data: T? get() = null

    object Loading : Resource<Nothing>()

    data class Success<out T>(override val data: T?) : Resource<T>()

    data class Error(val message: String? = null, val code: Int? = null) : Resource<Nothing>()

    inline fun onSuccess(block: (Success<T>) -> Unit) {
        if (this is Success) block(this)
    }

    inline fun onError(block: (Error) -> Unit) {
        if (this is Error) block(this)
    }
}
