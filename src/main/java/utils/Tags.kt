/*
 * Function form of the tag extension property in util; both return logTag's result.
 */
package utils

import extensions.logTag

object Tags {
    /** The log tag of an object: its class's simple name. */
    fun tag(any: Any): String = logTag(any)
}
