/*
 * Wraps a failure's throwable with a handled flag, a volatile int that an atomic field updater can
 * move from 0 to 1 exactly once.
 */
package continuation

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class CompletedExceptionally(@JvmField val exception: Throwable, handled: Boolean = false) {

    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    private companion object {
        private val handledUpdater = AtomicIntegerFieldUpdater.newUpdater(
            CompletedExceptionally::class.java,
            "_handled"
        )
    }

    val isHandled: Boolean get() = handledUpdater.get(this) != 0

    /**
     * Only the first successful caller gets true; later calls, or an instance created as handled,
     * get false.
     */
    fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "${classSimpleName(this)}[$exception]"
}
