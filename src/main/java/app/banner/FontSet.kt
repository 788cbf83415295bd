/*
 * Resolves each configured style font to a Typeface once, when the FontSet is built, by looking up
 * a font resource by name and falling back to the default typeface. Values are read from
 * Sdk.instance.config at construction, so later config changes are not reflected.
 */
package app.banner

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.zennetix.sportsdk.Sdk
import com.zennetix.sportsdk.repository.data.Font

class FontSet (private val context: Context?){

    /**
     * Declared before the font properties because initializers run in order; placed after them,
     * loadFont would read it before it is set.
     */
    val defaultTypeface = Typeface.DEFAULT

    val titleTypeface = loadFont(Sdk.instance.config?.style?.fonts?.titleFont)
    val navigationTextTypeface = loadFont(Sdk.instance.config?.style?.fonts?.navigationTextFont)
    val subtitleTypeface = loadFont(Sdk.instance.config?.style?.fonts?.subTitleFont)
    val textTypeface = loadFont(Sdk.instance.config?.style?.fonts?.textFont)
    val settingsSectionHeaderTypeface = loadFont(Sdk.instance.config?.style?.fonts?.settingsSectionHeaderFont)
    val settingsOptionTypeface = loadFont(Sdk.instance.config?.style?.fonts?.settingsOptionFont)
    val buttonTypeface = loadFont(Sdk.instance.config?.style?.fonts?.buttonFont)
    val ctaButtonTypeface = loadFont(Sdk.instance.config?.style?.fonts?.ctaButtonFont)
    val pinErrorTypeface = loadFont(Sdk.instance.config?.style?.fonts?.pinErrorFont)
    val numberTypeface = loadFont(Sdk.instance.config?.style?.fonts?.numberFont)

    private fun loadFont(font: Font?) : Typeface {

            return try {
                val fontId = if (context != null) {
                    context.resources?.getIdentifier(font?.asFontIdentifier, "font", context.packageName) ?: 0
                } else 0

                // A missing font, an unknown resource name (id 0) or a null context all give the
                // default.
                return if (font == null || fontId == 0 || context == null) {
                    defaultTypeface
                } else {
                    ResourcesCompat.getFont(context, fontId) ?: defaultTypeface
            }
        } catch (e: Exception) {
                defaultTypeface
            }
        }
    }
