/*
 * Records when the exit toast was last shown, so a second back press can be detected.
 */
package backpress

import android.os.SystemClock
import android.widget.Toast

/** The "press back again to exit" toast; a second press while it shows exits. */
class BackPressToast(private val toast: Toast) {
    private var shownAt = 0L

    /**
     * Example: shown at 10000 ms, asked at 13000 gives true, asked at 14000 gives false; 0 means
     * never shown.
     */
    fun wasShownRecently(): Boolean =
        shownAt != 0L && SystemClock.uptimeMillis() - shownAt < SHOW_MILLIS

    fun show() {
        shownAt = SystemClock.uptimeMillis()
        toast.show()
    }

    private companion object {
        const val SHOW_MILLIS = 3500L
    }
}
