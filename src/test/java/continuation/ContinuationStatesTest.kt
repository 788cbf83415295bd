/*
 * Checks two coroutine completion states. The first test runs CompletedContinuation.invokeHandlers
 * inside a real cancellable continuation, with a CoroutineExceptionHandler collecting whatever
 * gets reported. It then resumes so runBlocking can finish. The second test checks that
 * markHandled succeeds only once, and what toString prints.
 */
package continuation

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.resume

class ContinuationStatesTest {
    @Test
    fun handlersRunInOrderAndAThrowingOneIsReported() {
        val calls = mutableListOf<String>()
        val reported = mutableListOf<Throwable>()
        val cause = RuntimeException("cancel")
        runBlocking(CoroutineExceptionHandler { _, e -> reported += e }) {
            suspendCancellableCoroutine<Unit> { cont ->
                CompletedContinuation(
                    result = null,
                    cancelHandler = { calls += "handler:${it?.message}"; error("bad handler") },
                    onCancellation = { calls += "onCancellation:${it.message}" }
                ).invokeHandlers(cont, cause)
                cont.resume(Unit)
            }
        }
        assertEquals(listOf("handler:cancel", "onCancellation:cancel"), calls)
        // The reported throwable wraps the handler's error, so the message is read from its cause.
        assertEquals("bad handler", reported.single().cause?.message)
    }

    @Test
    fun onlyTheFirstMarkHandledWins() {
        val state = CompletedExceptionally(IllegalStateException("x"))
        assertTrue(state.markHandled())
        assertFalse(state.markHandled())
        assertTrue(state.isHandled)
        // A state made with handled = true is already handled, so its first markHandled returns
        // false.
        assertFalse(CompletedExceptionally(IllegalStateException(), handled = true).markHandled())
        assertEquals("CompletedExceptionally[java.lang.IllegalStateException: x]", state.toString())
    }
}
