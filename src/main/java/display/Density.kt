package display

import styling.DensityUtils

/** This many dp in pixels (display density), rounded down. */
val Int.dpToPx: Int
    get() = DensityUtils.dpToPx(toFloat()).toInt()

/** This many dp in pixels (display density). */
val Float.dpToPxFloat: Float
    get() = DensityUtils.dpToPx(this)
