/*
 * Reads the density from Resources.getSystem, so no Context is needed and app-level configuration
 * is not taken into account.
 */
package styling

import android.content.res.Resources

object DensityUtils {
    /** dp to pixels at the system display density, e.g. 6 dp at density 2 gives 12 px. */
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
