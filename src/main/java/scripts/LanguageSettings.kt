/*
 * Creates a PrefsManager on every call, so a newly stored LANGUAGE value is seen at once; a
 * missing one falls back to Locale.getDefault().language.
 */
package scripts

import android.content.Context
import app.prefs.PrefKey
import app.prefs.PrefsManager
import java.util.Locale

object LanguageSettings {
    /** The language the page last reported, or the device's. */
    class Resolver(private val context: Context) {
        fun currentLanguage(): String =
            PrefsManager(context).getString(PrefKey.LANGUAGE, null) ?: Locale.getDefault().language
    }
}
