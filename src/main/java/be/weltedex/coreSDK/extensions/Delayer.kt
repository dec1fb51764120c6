package be.weltedex.coreSDK.extensions

import kotlinx.coroutines.CoroutineScope

/** [block] after [time] ms in [scope]: the same as `scope.delayer(time, block)`. */
fun delayer(scope: CoroutineScope, time: Long, block: () -> Unit) = scope.delayer(time, block)
