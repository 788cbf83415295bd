package app.flow2

import continuation.CoroutineScope
import continuation.CoroutineStart
import continuation.Job
import continuation.newCoroutineContext
import continuation.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

suspend fun ProducerScope<*>.awaitClose2(block: () -> Unit) {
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
        block()
    }
}
fun <E> CoroutineScope.launchProducer(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    // The coroutine is passed as the receiver, so block runs with it as its ProducerScope. The
    // same object is returned as the ReceiveChannel.
    coroutine.start(start, coroutine, block)
    return coroutine
}
