package be.weltedex.coreSDK.extensions

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Runs [block] in this scope after [time] ms (not at all if the scope ends first). */
fun CoroutineScope.delayer(time: Long, block: () -> Unit) = launch {
    delay(time)
    block()
}

/** Waits for the task without blocking: its result, its failure as an exception, or cancellation. */
suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnCompleteListener(Runnable::run) { task ->
        when {
            task.isCanceled -> cont.cancel()
            task.isSuccessful -> cont.resume(task.result)
            else -> cont.resumeWithException(task.exception ?: IllegalStateException("Task failed"))
        }
    }
}
