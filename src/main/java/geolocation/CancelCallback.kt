/*
 * Adapts an optional cancel-result callback into a non-null function; null makes invoke a no-op.
 */
package geolocation

class CancelCallback(private val callback: ((Boolean) -> Unit)?) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        callback?.invoke(success)
    }
}
