/*
 * Wraps Color.parseColor so bad input yields null instead of an exception; parseColor and the
 * String? extension are aliases of parse.
 */
package app.config3

import android.graphics.Color

/**
 * Turns a colour string from the config ("#RRGGBB", "#AARRGGBB" or a colour name) into a colour
 * int. A null, empty or unparsable string gives null, so the caller falls back to its resource.
 */
object ColorParser {
    fun parse(color: String?): Int? =
        if (color.isNullOrBlank()) null else try {
            // Surrounding whitespace is trimmed first, so " #FF0000 " parses like "#FF0000".
            Color.parseColor(color.trim())
        } catch (e: IllegalArgumentException) {
            // Unknown formats make Color.parseColor throw IllegalArgumentException, which maps to
            // null here.
            null
        }

    fun parseColor(color: String?): Int? = parse(color)
}

fun String?.parseColor(): Int? = ColorParser.parse(this)
