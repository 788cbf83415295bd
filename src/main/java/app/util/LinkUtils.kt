/*
 * Tests whether a nullable string matches Android's WEB_URL pattern; null gives false.
 */
package app.util

import android.util.Patterns

object LinkUtils {
    /** A non-null string that looks like a web URL. */
    fun isValid(url: String?): Boolean = url != null && url.isValidUrl()
}

fun String.isValidUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches()
