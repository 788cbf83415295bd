/*
 * Holds a finished continuation's result along with the cancellation callbacks attached to it and,
 * once cancelled, the cause. On cancellation, invokeHandlers runs cancelHandler first and
 * onCancellation second, and each call goes through callSafely.
 */
package continuation

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CompletionHandlerException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CompletionHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * A non-null cancelCause is the only sign of cancellation; the result itself is not looked at.
     */
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Invokes cancellation handlers.
     */
    fun invokeHandlers(cont: CancellableContinuation<*>, cause: Throwable) {
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }
}

private fun CancellableContinuation<*>.callCancelHandler(handler: CompletionHandler, cause: Throwable) =
    callSafely("invokeOnCancellation handler") { handler(cause) }

private fun CancellableContinuation<*>.callOnCancellation(onCancellation: (Throwable) -> Unit, cause: Throwable) =
    callSafely("resume onCancellation handler") { onCancellation(cause) }

/**
 * A handler that throws does not stop the others: its exception goes to the context's exception
 * handler.
 */
@OptIn(InternalCoroutinesApi::class)
private inline fun CancellableContinuation<*>.callSafely(what: String, block: () -> Unit) {
    try {
        block()
    } catch (ex: Throwable) {
        // The message names the failing handler kind and this continuation, and the thrown
        // exception is kept as the cause.
        handleCoroutineException(context, CompletionHandlerException("Exception in $what for $this", ex))
    }
}
