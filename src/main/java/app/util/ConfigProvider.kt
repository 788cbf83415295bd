/*
 * Wraps safeContext: returns the given context, or throws IllegalStateException when it is null.
 */
package app.util

import android.content.Context
import app.utils.safeContext

object ConfigProvider {
    /** The fragment's context, which it must have once attached. */
    fun resolve(context: Context?): Context = safeContext(context)
}
