/*
 * Turns ThemeConfig colour strings into view colours for the buttons dialog, with one
 * parse-and-apply step per property, so the steps do not depend on each other. Border colours go
 * through border, which also sets the stroke width, so a button gets a stroke only when its border
 * colour parses.
 */
package styling

import android.content.res.ColorStateList
import app.config3.ColorParser
import app.config3.ThemeConfig
import app.ui.binding.LinearButtonsBinding

object ButtonStyler {
    /**
     * Colours the dialog of LinearButtonsBinding from the config: the title and message text, the
     * negative button (secondaryButton) and the positive one (tertiaryButton). A colour the config
     * lacks or cannot be parsed keeps the layout's.
     */
    fun style(binding: LinearButtonsBinding, colors: ThemeConfig.Colors) {
        ColorParser.parse(colors.alertdialogTextColor)?.let {
            binding.statusText.setTextColor(it)
            binding.textView.setTextColor(it)
        }
        ColorParser.parse(colors.forceUpgradeNegativeButtonTextColor)?.let { binding.secondaryButton.setTextColor(it) }
        ColorParser.parse(colors.alertdialogNegativeButtonBackgroundColor)?.let {
            binding.secondaryButton.backgroundTintList = ColorStateList.valueOf(it)
        }
        ColorParser.parse(colors.alertdialogNegativeButtonBorderColor)?.let { border(binding.secondaryButton, it) }
        ColorParser.parse(colors.customAlertDialogPositiveText)?.let { binding.tertiaryButton.setTextColor(it) }
        ColorParser.parse(colors.alertdialogPositiveButtonBorderColor)?.let { border(binding.tertiaryButton, it) }
    }

    private fun border(button: com.google.android.material.button.MaterialButton, color: Int) {
        button.strokeColor = ColorStateList.valueOf(color)
        // toInt drops the fraction: at density 2.625, 1 dp is 2.625 px and the stroke gets 2 px;
        // at density 0.75 it gets 0 px.
        button.strokeWidth = DensityUtils.dpToPx(1f).toInt()
    }
}
