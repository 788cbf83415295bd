/*
 * Applies text colour, a 1 dp border and, for the negative button, a background tint to Material
 * dialog buttons.
 */
package app.viewutils

import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import styling.DensityUtils

/** Colours the outlined (negative) and filled (positive) dialog buttons. */
object DialogButtonStyler {
    fun applyNegativeStyle(button: MaterialButton, textColor: Int, borderColor: Int, backgroundColor: Int) {
        button.setTextColor(textColor)
        button.strokeColor = ColorStateList.valueOf(borderColor)
        // The dp value is scaled by display density and truncated, so 2.75 px becomes 2.
        button.strokeWidth = DensityUtils.dpToPx(1f).toInt()
        button.backgroundTintList = ColorStateList.valueOf(backgroundColor)
    }

    /**
     * The positive button keeps its themed background tint.
     */
    fun applyPositiveStyle(button: MaterialButton, textColor: Int, borderColor: Int) {
        button.setTextColor(textColor)
        button.strokeColor = ColorStateList.valueOf(borderColor)
        button.strokeWidth = DensityUtils.dpToPx(1f).toInt()
    }
}
