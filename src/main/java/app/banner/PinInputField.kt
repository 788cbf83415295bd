/*
 * One numeric PIN box, built as an outlined Material text field and coloured from the config,
 * falling back to a colour resource. It sets a single line, centred text, a hidden cursor and a 30
 * by 50 dp size in LinearLayout params. ViewStyler runs after the field's own settings, so it can
 * override them.
 */
package app.banner

import android.content.Context
import android.content.res.Resources
import android.text.InputType
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.config3.ColorParser
import app.res.ColorRes
import com.zennetix.sportsdk.Sdk
import com.google.android.material.R
import com.google.android.material.textfield.TextInputEditText
import styling.ViewStyler

class PinInputField constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle,
) : TextInputEditText(
    // The overlay makes editTextStyle the outlined-box style.
    ContextThemeWrapper(context, R.style.ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox),
    attrs,
    defStyleAttr,
) {

    init {
        // Set styles for the TextInputEditText
        typeface = FontSet(context).numberTypeface
        this.setTextColor(
            ColorParser.parseColor(Sdk.instance.config?.style?.colors?.pinTextColor)
                ?: ContextCompat.getColor(context, ColorRes.pin_text_color),
        )
        this.maxLines = 1
        this.isClickable = false
        this.inputType = InputType.TYPE_CLASS_NUMBER
        // The cursor is hidden, and focus in touch mode is enabled at the end of init.
        this.isCursorVisible = false
        this.gravity = Gravity.CENTER

        // Set custom styles
        ViewStyler.style(this)

        // Set layout params
        val layoutParams = LinearLayout.LayoutParams(
            30.dpToPx(),
            50.dpToPx(),
        )
        this.layoutParams = layoutParams
        this.isFocusableInTouchMode = true
    }

    /**
     * Uses the system display density, not the context's, and rounds to the nearest pixel: at
     * density 2.75, 30 dp gives 82.5 + 0.5, which is 83 px, and 50 dp gives 138 px.
     */
    private fun Int.dpToPx(): Int {
        return (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
