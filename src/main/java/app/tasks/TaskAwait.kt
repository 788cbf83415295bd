/*
 * Suspends until a Play services Task finishes. It then returns the task's result, throws its
 * exception, or cancels the caller when the task was cancelled. await passes no
 * CancellationTokenSource to the shared helper.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The result is nullable because a finished Task can hold a null result.
 */
suspend fun <T> Task<T>.await(): T? = awaitInternal(task = this, source = null)

/**
 * Completed tasks are answered without suspending. The exception is checked before the cancelled
 * flag, so a failed task rethrows its own error.
 */
private suspend fun <T> awaitInternal(task: Task<T>, source: CancellationTokenSource?): T? {
    if (task.isComplete()) {
        task.exception?.let {
            throw it
        }

        return if (task.isCanceled()) {
            // A cancelled task without an exception becomes
            // java.util.concurrent.CancellationException, the same type kotlinx uses for
            // cancellation on the JVM.
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            task.result
        }
    }
    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(
            { // Executor
                // Runs the listener directly on the thread that delivers completion, with no
                // thread switch.
                it.run()
            },
            { completedTask -> // OnCompleteListener
                with(completedTask) {
                    // Same order as the fast path: exception first, then cancelled, else the
                    // result, which may be null.
                    exception?.let(cont::resumeWithException) ?: when {
                        // Cancels the waiting coroutine, so the caller gets a
                        // CancellationException.
                        isCanceled -> cont.cancel()
                        else -> cont.resume(result)
                    }
                }
            }
        )
        when {
            // Only a given source is cancelled with the coroutine; await() passes null, so
            // cancelling the caller leaves the task running.
            source != null -> cont.invokeOnCancellation { source.cancel() }
        }
    }
}
