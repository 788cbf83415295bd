/*
 * Drives launchProducer with a channel of capacity 2. The producer sends two values and then parks
 * in awaitClose until the consumer cancels the channel, after which its close block and
 * onCompletion both run. Calling awaitClose from a child coroutine of the producer is expected to
 * fail with IllegalStateException.
 */
package app.flow2

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelFlowTest {
    @Test
    fun producerSendsAndAwaitCloseRunsItsBlockWhenTheChannelIsCancelled() = runBlocking {
        var closed = false
        var completed = false
        var misuse: Throwable? = null
        val channel = launchProducer<Int>(capacity = 2, onCompletion = { completed = true }) {
            launch { misuse = runCatching { awaitClose {} }.exceptionOrNull() }.join()
            send(1); send(2)
            awaitClose { closed = true }
        }
        assertEquals(listOf(1, 2), listOf(channel.receive(), channel.receive()))
        // Cancelling wakes the producer's awaitClose, and joining the channel as a Job waits until
        // both flags are set.
        channel.cancel()
        (channel as Job).join()
        assertTrue(closed && completed)
        assertTrue(misuse is IllegalStateException)
    }
}
