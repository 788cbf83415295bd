/*
 * Builds GradientDrawables from a shape, a fill colour, optional corner radii, a stroke, vertical
 * padding and gradient colours. The top-level function applies the settings in a fixed order. The
 * object gives two overloads with different parameter names that forward to it, and they convert
 * Float stroke widths to Int. Angles map to orientations through toGradientOrientation.
 */
package drawable

import android.graphics.drawable.GradientDrawable
import android.os.Build
import androidx.annotation.ColorInt

fun createGradientDrawable(
    shape: Int = GradientDrawable.RECTANGLE,
    @ColorInt color: Int,
    @ColorInt strokeColor: Int? = null,
    cornerRadius: Float = 0f,
    topRightCorner: Float = 0f,
    topLeftCorner: Float = 0f,
    bottomRightCorner: Float = 0f,
    bottomLeftCorner: Float = 0f,
    verticalPadding: Float = 0f,
    angle: Int = 0,
    @ColorInt gradientColors: List<Int> = emptyList(),
    strokeWidth: Int = 0
) = GradientDrawable().apply {
    this.shape = shape
    setColor(color)

    // A positive uniform radius wins, so cornerRadius = 8f ignores all four per-corner values.
    if (cornerRadius > 0F) {
        this.cornerRadius = cornerRadius
    } else {
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left.
        cornerRadii = floatArrayOf(
            topLeftCorner, topLeftCorner, topRightCorner, topRightCorner,
            bottomRightCorner, bottomRightCorner, bottomLeftCorner, bottomLeftCorner
        )
    }

    // A stroke is set only when a colour is given; strokeWidth alone adds no stroke.
    if (strokeColor != null) {
        setStroke(strokeWidth, strokeColor)
    }

    // setPadding exists only from API 29, so verticalPadding has no effect on older devices.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        setPadding(0, verticalPadding.toInt(), 0, verticalPadding.toInt())
    }

    // When gradient colours are given they replace the solid colour from setColor; with an empty
    // list the fill stays solid.
    if (gradientColors.isNotEmpty()) {
        orientation = angle.toGradientOrientation()
        colors = gradientColors.toIntArray()
    }
}

/**
 * Only the eight multiples of 45 from 0 to 315 are matched. Any other value, such as 30 or 360,
 * falls back to LEFT_RIGHT.
 */
fun Int.toGradientOrientation(): GradientDrawable.Orientation {
    return when (this) {
        0 -> GradientDrawable.Orientation.LEFT_RIGHT
        45 -> GradientDrawable.Orientation.BL_TR
        90 -> GradientDrawable.Orientation.TOP_BOTTOM
        135 -> GradientDrawable.Orientation.TL_BR
        180 -> GradientDrawable.Orientation.RIGHT_LEFT
        225 -> GradientDrawable.Orientation.BR_TL
        270 -> GradientDrawable.Orientation.BOTTOM_TOP
        315 -> GradientDrawable.Orientation.TR_BL
        else -> GradientDrawable.Orientation.LEFT_RIGHT
    }
}

/**
 * The object form the dialogs call, with their parameter names: a solid colour with a corner
 * radius, or a gradient of colours. Stroke widths come in as Float and are truncated.
 */
object GradientDrawableFactory {
    /**
     * strokeColor is left null here, so no stroke is set whatever strokeWidth is. gradientType is
     * applied after the drawable is built.
     */
    fun createGradientDrawable(
        @ColorInt backgroundColor: Int,
        cornerRadius: Float = 0f,
        strokeWidth: Float = 0f,
        gradient: Int = GradientDrawable.LINEAR_GRADIENT,
        @ColorInt gradientColors: List<Int> = emptyList()
    ): GradientDrawable = drawable.createGradientDrawable(
        color = backgroundColor, cornerRadius = cornerRadius, gradientColors = gradientColors,
        strokeWidth = strokeWidth.toInt()
    ).apply { gradientType = gradient }

    /**
     * Stroke widths are truncated, so 1.9f becomes a 1-pixel stroke.
     */
    fun createGradientDrawable(
        @ColorInt fillColor: Int,
        cornerRadius: Float = 0f,
        strokeWidth: Float = 0f,
        @ColorInt strokeColor: Int? = null,
        @ColorInt fillColorList: List<Int> = emptyList()
    ): GradientDrawable = drawable.createGradientDrawable(
        color = fillColor, strokeColor = strokeColor, cornerRadius = cornerRadius,
        gradientColors = fillColorList, strokeWidth = strokeWidth.toInt()
    )
}
