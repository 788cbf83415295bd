/*
 * Subclasses override script to supply page script text; the base returns null, meaning none.
 */
package scripts

import android.content.Context

/**
 * Script run before the page's own scripts; none by default.
 */
open class ScriptProvider(protected val context: Context) {
    open fun script(): String? = null
}
