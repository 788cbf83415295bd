/*
 * Checks await on Play services Tasks: a completed task returns its result, a pending one suspends
 * until setResult, and a failed one rethrows the same exception.
 */
package app.tasks

import com.google.android.gms.tasks.TaskCompletionSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class TaskAwaitTest {
    @Test
    fun awaitReturnsTheResultOrThrowsTheTaskError() = runBlocking {
        assertEquals("done", TaskCompletionSource<String>().apply { setResult("done") }.task.await())

        val pending = TaskCompletionSource<Int>()
        // Unconfined runs the coroutine at once up to its suspension in await, so the task is
        // still pending when the result is set.
        val waiting = async(Dispatchers.Unconfined) { pending.task.await() }
        yield()
        pending.setResult(5)
        assertEquals(5, waiting.await())

        val error = IllegalStateException("boom")
        val failed = TaskCompletionSource<Int>().apply { setException(error) }
        assertSame(error, runCatching { failed.task.await() }.exceptionOrNull())
    }
}
