package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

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
