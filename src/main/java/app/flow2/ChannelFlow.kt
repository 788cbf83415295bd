/*
 * Runs a producer block in a coroutine that doubles as its channel. launchProducer creates the
 * channel and wraps it in a ProducerCoroutine, which is both the ProducerScope the block runs in
 * and the ReceiveChannel the caller reads; it then starts the block. awaitClose lets that block
 * suspend until the channel is closed and then run its cleanup. Normal completion closes the
 * channel, failure closes it with the cause, and cancelling from the consumer side cancels both
 * the channel and the coroutine.
 */
package app.flow2

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // Reads the Job of the calling coroutine's context; for the producer block itself, that Job is
    // the ProducerCoroutine.
    val job = kotlin.coroutines.coroutineContext.get(Job)
    // Only the producer coroutine itself passes this check. Calling from a nested coroutine or any
    // other context throws IllegalStateException.
    if (job !== this) error("awaitClose() can only be invoked from the producer context")

    try {
        // Suspends until the channel is closed. Block runs in finally, so it also runs if the wait
        // is cancelled.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    }
    finally {
        // Runs on a normal close and on cancellation alike, e.g. to unregister a listener the
        // producer registered.
        block()
    }
}
@OptIn(ExperimentalCoroutinesApi::class, InternalCoroutinesApi::class)
fun <E> CoroutineScope.launchProducer(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    // Capacity and onBufferOverflow set the buffer; the default RENDEZVOUS with SUSPEND makes each
    // send wait for a matching receive.
    val channel = Channel<E>(capacity, onBufferOverflow)
    // Combines the scope's context with the given one, as launch does.
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // The handler is registered before start, so it also sees a block that finishes at once.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    // The coroutine is passed as the receiver, so block runs with it as its ProducerScope. The
    // same object is returned as the ReceiveChannel.
    coroutine.start(start, coroutine, block)
    return coroutine
}

/**
 * The producer coroutine (kotlinx keeps its own private): it is the ProducerScope its block runs in
 * and the ReceiveChannel handed back. Its channel is closed when it completes, closed with the cause
 * when it fails, and cancelling the channel cancels the coroutine.
 */
@OptIn(InternalCoroutinesApi::class)
private class ProducerCoroutine<E>(parentContext: CoroutineContext, override val channel: Channel<E>) :
    AbstractCoroutine<Unit>(parentContext, initParentJob = true, active = true), ProducerScope<E>, Channel<E> by channel {

    /**
     * Reports the coroutine's Job state, not anything from the delegated channel.
     */
    override val isActive: Boolean get() = super.isActive

    override fun cancel(cause: CancellationException?) {
        // A repeated cancel returns early, so this path cancels the channel at most once.
        if (isCancelled) return
        // A null cause gets a default CancellationException, so the channel and the job share one
        // exception.
        val exception = cause ?: CancellationException("Producer was cancelled")
        // The channel is cancelled first, dropping buffered elements, and then the job.
        channel.cancel(exception)
        super<AbstractCoroutine>.cancel(exception)
    }

    @Deprecated("Binary compatibility", level = DeprecationLevel.HIDDEN)
    override fun cancel(cause: Throwable?): Boolean {
        cancel(cause as? CancellationException)
        return true
    }

    override fun onCompleted(value: Unit) {
        // Closing without a cause lets the consumer drain the buffer and then see the end of the
        // stream.
        channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // close returns false when the channel was already closed or cancelled; in that case a
        // cause nobody handled goes to the context's exception handler instead of being lost.
        if (!channel.close(cause) && !handled) handleCoroutineException(context, cause)
    }
}
