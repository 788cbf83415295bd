package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Builds an unstarted coroutine, and resuming it with Unit runs the block on receiver. A block
 * that is already a BaseContinuationImpl makes its own continuation through create.
 */
public fun <R, T> (suspend R.() -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    return when (this) {
        is BaseContinuationImpl -> create(receiver, probeCompletion)
        else -> {
            val context = probeCompletion.context
            // Label 0 runs the block, label 1 passes its result through.
            if (context === EmptyCoroutineContext)
                object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                    private var label = 0

                    override fun invokeSuspend(result: Any?): Any? =
                        when (label) {
                            0 -> {
                                // Set before invoking, so if the block suspends, its later result
                                // resumes into label 1.
                                label = 1
                                // A failure passed to the first resume is rethrown and the block
                                // never runs.
                                result.throwOnFailure()
                                (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }

                            1 -> {
                                // Any further resume reaches the error branch.
                                label = 2
                                result.throwOnFailure()
                                result
                            }

                            else -> error("This coroutine had already completed")
                        }
                }
            else
                object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                    private var label = 0

                    override fun invokeSuspend(result: Any?): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }

                            1 -> {
                                label = 2
                                result.throwOnFailure()
                                result
                            }

                            else -> error("This coroutine had already completed")
                        }
                }
        }
    }
}

/**
 * Returns the interceptor-wrapped continuation when the context provides one. Otherwise, including
 * for non-ContinuationImpl continuations, this is returned unchanged.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> {
    (this as? ContinuationImpl)?.let {
        val intercepted = it.intercepted()
        @Suppress("UNCHECKED_CAST")
        if (intercepted != null) return intercepted as Continuation<T>
    }
    return this

}

// The stdlib's continuation classes below are internal to it, so they are written here on the public
// Continuation API, with only what this file calls.

/**
 * A resume runs invokeSuspend with the value, or with a Failure for an exception, and hands what it
 * returns, or throws, to the completion unless it suspended again.
 */
private abstract class BaseContinuationImpl(private val completion: Continuation<Any?>) : Continuation<Any?> {
    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    override fun resumeWith(result: Result<Any?>) {
        val outcome = runCatching { invokeSuspend(result.fold({ it }, { Failure(it) })) }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion.resumeWith(outcome)
    }
}

/**
 * For an empty context, as the restricted (RestrictsSuspension) coroutines have.
 */
private abstract class RestrictedContinuationImpl(completion: Continuation<Any?>) : BaseContinuationImpl(completion) {
    override val context: CoroutineContext get() = EmptyCoroutineContext
}

private abstract class ContinuationImpl(
    completion: Continuation<Any?>,
    override val context: CoroutineContext
) : BaseContinuationImpl(completion) {
    private var intercepted: Continuation<Any?>? = null

    /**
     * The context's interceptor wraps this once; without an interceptor this is its own.
     */
    fun intercepted(): Continuation<Any?> =
        intercepted ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this).also { intercepted = it }
}

private class Failure(val exception: Throwable)

private fun Any?.throwOnFailure() {
    if (this is Failure) throw exception
}

/**
 * The hook a coroutine debugger replaces; by itself it hands the completion back.
 */
private fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion
