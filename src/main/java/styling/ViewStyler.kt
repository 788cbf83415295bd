/*
 * COMPLEX_UNIT_SP makes the 20 follow the user's font scale, so the digit grows with the system
 * text size.
 */
package styling

import android.util.TypedValue
import app.banner.PinInputField

object ViewStyler {
    /** A PIN cell shows one large digit with no underline; its outlined box comes from PinEntryView. */
    fun style(field: PinInputField) {
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        field.background = null
        field.setPadding(0, 0, 0, 0)
    }
}
