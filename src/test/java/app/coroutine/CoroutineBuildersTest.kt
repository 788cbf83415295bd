/*
 * Exercises the package's own createCoroutine and intercepted extensions on suspend receiver
 * functions. A coroutine built from a function reference suspends inside parkedLength and leaves
 * its continuation in the file-level parked slot. It completes only when the test resumes that
 * slot, while a plain lambda finishes during the starting resume. Every completion, value or
 * exception, is appended to a list by recorder, so the assertions read results in arrival order.
 * The second test puts an interceptor in the completion's context and checks which continuation
 * intercepted hands back.
 */
package app.coroutine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Shared by every coroutine in this file and overwritten each time one reaches suspendCoroutine,
 * so it must be resumed before another coroutine parks.
 */
private var parked: Continuation<Int>? = null
/**
 * Adds the receiver's length to the value later passed to parked: "abc" resumed with 10 gives 3 +
 * 10 = 13.
 */
private suspend fun String.parkedLength(): Int = length + suspendCoroutine<Int> { parked = it }

class CoroutineBuildersTest {
    private fun <T> recorder(sink: MutableList<Result<T>>, ctx: CoroutineContext = EmptyCoroutineContext) =
        Continuation<T>(ctx) { sink += it }

    @Test
    fun createdCoroutineRunsOnResumeAndPassesResultOrFailureOn() {
        val results = mutableListOf<Result<Int>>()
        val ref: suspend String.() -> Int = String::parkedLength
        // Starting runs the body only up to suspendCoroutine, so nothing has completed yet.
        ref.createCoroutine("abc", recorder(results)).resume(Unit)
        assertEquals(0, results.size)
        parked!!.resume(10)
        assertEquals(listOf(Result.success(13)), results)

        val lambda: suspend String.() -> Int = { length * 2 }
        lambda.createCoroutine("abcd", recorder(results)).resume(Unit)
        assertEquals(8, results.last().getOrNull())

        val error = IllegalStateException("x")
        // Starting with a failure hands it straight to the completion without running the body.
        ref.createCoroutine("abc", recorder(results)).resumeWithException(error)
        assertSame(error, results.last().exceptionOrNull())
    }

    @Test
    fun interceptedWrapsWithTheContextInterceptorOnce() {
        val wrapper = Continuation<Any?>(EmptyCoroutineContext) {}
        val interceptor = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
            @Suppress("UNCHECKED_CAST")
            override fun <T> interceptContinuation(continuation: Continuation<T>) = wrapper as Continuation<T>
        }
        val ref: suspend String.() -> Int = String::parkedLength
        val coroutine = ref.createCoroutine("abc", recorder(mutableListOf(), interceptor))
        assertSame(wrapper, coroutine.intercepted())
        val plain = recorder(mutableListOf<Result<Int>>())
        assertSame(plain, plain.intercepted())
    }
}
