/*
 * Builds an outlined TextInputLayout that holds a PinInputField and takes its box stroke color
 * from the SDK config, falling back to a color resource.
 */
package com.zennetix.sportsdk.utils

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.zennetix.sportsdk.Sdk
import com.google.android.material.R
import com.google.android.material.textfield.TextInputLayout
import app.config3.ColorParser
import app.res.ColorRes
import app.banner.PinInputField

class PinEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.textInputOutlinedStyle
) : TextInputLayout(context, attrs, defStyle) {

    val pinEntryEditText: PinInputField
    init {
        pinEntryEditText = PinInputField(context)
        // setBoxStrokeColor returns Unit, so the fallback runs only when the config chain is null
        // or ColorParser yields null.
        ColorParser.parse(Sdk.instance.config?.style?.colors?.pinBorderColor)?.let {
            this.setBoxStrokeColor(it)
        } ?: kotlin.run {
            this.setBoxStrokeColor(ContextCompat.getColor(context, ColorRes.pinBorder))
        }

        // The layout ignores clicks, leaving input to the added field.
        isClickable = false
        isScrollContainer = false
        addView(pinEntryEditText)
    }
}
