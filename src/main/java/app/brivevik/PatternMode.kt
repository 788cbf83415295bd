/*
 * Gives each step a string resource id and an English fallback; describe picks the resource when a
 * context is given and the fallback when it is null.
 */
package app.brivevik

import android.content.Context
import com.zennetix.core_wrapper.R

/**
 * The steps of the pattern screen. Each describes itself from resources when a context is
 * present, and with fixed English text otherwise.
 */
enum class PatternMode(private val textRes: Int, private val text: String) {
    LOGIN(R.string.pattern_mode_login, "Draw your pattern to log in"),
    ENTER_NEW(R.string.pattern_mode_enter_new, "Draw a new pattern"),
    CONFIRM_NEW(R.string.pattern_mode_confirm_new, "Draw the new pattern again"),
    CONFIRM_CURRENT(R.string.pattern_mode_confirm_current, "Draw your current pattern"),
    AUTHORIZE(R.string.pattern_mode_authorize, "Draw your pattern to continue");

    /**
     * With a null context the safe calls short-circuit to text, e.g. LOGIN.describe(null) gives
     * "Draw your pattern to log in".
     */
    fun describe(context: Context?): String = context?.resources?.getString(textRes) ?: text
}
