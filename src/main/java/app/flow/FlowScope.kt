package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow

private val mainScope: CoroutineScope by lazy { MainScope() }

/**
 * Created on first use; launches from emitInScope run on the IO dispatcher.
 */
internal val ioScope: CoroutineScope by lazy { CoroutineScope(Job() + Dispatchers.IO) }

/**
 * Emits [value] without suspending if the flow accepts it right away, otherwise
 * emits it from [ioScope] within [context].
 */
internal fun <T> MutableSharedFlow<T>.emitInScope(
    value: T,
    context:CoroutineContext = Dispatchers.IO + SupervisorJob()
){
    // Returns without launching when the flow takes the value at once. Only values that don't fit
    // are emitted later from ioScope, possibly after values sent by later calls.
    if (tryEmit(value)) return
    ioScope.launch {
        withContext(context) {
            emit(value)
        }
    }
}
