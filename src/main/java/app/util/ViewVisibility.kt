/*
 * Forwards a list of views to hideViews, which removes each from the layout.
 */
package app.util

import android.view.View
import app.utils.hideViews

object ViewVisibility {
    /** Sets the views GONE. */
    fun hide(views: List<View>) = hideViews(views)
}
