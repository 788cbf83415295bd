/*
 * Renders one point of a pattern grid as an inflated layout whose icon is redrawn to match its
 * selection state. Setting the state invalidates the view, and the next dispatchDraw rebuilds the
 * icon's background and foreground, taking colors from the SDK config with resource colors as
 * fallback. Hit testing and line checks both use a center computed from the current layout bounds,
 * so before layout every point reports a center of (0, 0).
 */
package pattern.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.config3.ColorParser
import app.res.ColorRes
import app.res.IdRes
import app.res.LayoutRes
import com.zennetix.sportsdk.Sdk
import display.dpToPx
import display.dpToPxFloat
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A single point view of the pattern grid.
 * Its [state] (unselected, selected or error) decides how the point is drawn.
 *
 * @param position the position of the point in the pattern grid
 */

class PatternPointView(
    context: Context,
    var position: Int
) : RelativeLayout(context) {
    /**
     * Each assignment, even of an unchanged value, invalidates the view so that dispatchDraw
     * repaints the icon for the new state.
     */
    var state = PatternStatus.UNSELECTED
        set(value) {
            field = value
            invalidateView()
        }
    val pointIcon: ImageView
    /**
     * Computed anew on each read from the bounds in the parent's coordinates, for example left
     * 100, right 300, top 0, bottom 200 gives (200, 100); integer division rounds an odd width
     * down.
     */
    val center: Point
        get() {
            val point = Point()
            point.x = left + (right - left) / 2
            point.y = top + (bottom - top) / 2
            return point
        }

    /**
     * Inflates the point layout into this view; pointIcon is a non-null property, so the layout
     * has to contain that id.
     */
    init {
        LayoutInflater.from(context)
            .inflate(LayoutRes.patternPoint, this, true)
        pointIcon = findViewById(IdRes.pointIcon)
    }

    // Whether the touch of [event] lies within [threshold] pixels of the center on both axes.
    fun isHit(event: MotionEvent?, threshold: Int): Boolean {
        // A null event maps to (0, 0), so it can only hit a point whose center lies within
        // threshold of the origin.
        val touchPoint = toPointCoordinates(event)
        val xDistance = abs(touchPoint.x - center.x)
        val yDistance = abs(touchPoint.y - center.y)
        // The test area is a square, not a circle: with threshold 40 and center (200, 100), a
        // touch at (240, 140) hits and one at (241, 100) does not.
        return xDistance <= threshold && yDistance <= threshold
    }

    fun isPointSelected(): Boolean = (state == PatternStatus.SELECTED)

    /**
     * Checks if the center of this PatternPointView is located on the line
     * formed between two points representing two dots on a screen.
     *
     * @param pointA the first dot's coordinates.
     * @param pointB the second dot's coordinates.
     * @return `true` if the center of this PatternPointView is located on the line
     *         between `pointA` and `pointB`, `false` otherwise.
     */
    fun isCenterOnLine(
        pointA: Point,
        pointB: Point
    ): Boolean {
        // Rows and columns are checked apart because a vertical segment would make the slope
        // divide by zero; the between tests are strict, so a center equal to either end never
        // counts.
        return when {
            pointA.isSameRow(pointB) -> (
                    center.isSameRow(pointA)
                            && center.isBetweenX(pointA, pointB)
            )
            pointA.isSameColumn(pointB) -> (
                    center.isSameColumn(pointA)
                            && center.isBetweenY(pointA, pointB)
            )
            else -> {
                val lineFunction = pointA.lineFunctionOf(pointB)
                // A diagonal counts only if the line's y at center.x rounds exactly to center.y,
                // for example A (0, 0) and B (200, 200) give slope 1 and intercept 0, so center
                // (100, 100) matches.
                val onLine = lineFunction(center.x).roundToInt() == center.y
                val betweenX = center.isBetweenX(pointA, pointB)
                val betweenY = center.isBetweenY(pointA, pointB)
                onLine && (betweenX && betweenY)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        val pointPaint = Paint()
        pointPaint.color = ColorParser.parse(
            Sdk.instance.config?.style?.colors?.patternColor
        ) ?: ContextCompat.getColor(context, ColorRes.patternColor)

        // The background is a new 80 dp bitmap with a 5 dp radius dot centered in it, painted in
        // the config pattern color or the resource color when parsing gives null.
        val bitmap = Bitmap.createBitmap(80.dpToPx, 80.dpToPx, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)
        bitmapCanvas.drawCircle(80f.dpToPxFloat / 2f, 80f.dpToPxFloat / 2f, 5f.dpToPxFloat, pointPaint)
        pointIcon.background = BitmapDrawable(resources, bitmap)

        // Each state layers a 10 dp oval under an 80 dp ring with a 3 dp stroke; only the stroke
        // color differs: pattern color when selected, error color on error, transparent when
        // unselected.
        pointIcon.setImageDrawable(
            when (state) {
                PatternStatus.SELECTED -> {
                    val pointShape = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(10.dpToPx, 10.dpToPx)
                    }

                    val selectCircle = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(80.dpToPx, 80.dpToPx)
                        setStroke(3.dpToPx, ColorParser.parse(
                            Sdk.instance.config?.style?.colors?.patternColor
                        ) ?: ContextCompat.getColor(context, ColorRes.patternColor))
                    }
                    LayerDrawable(arrayOf(pointShape, selectCircle))
                }

                PatternStatus.ERROR -> {
                    val pointShape = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(10.dpToPx, 10.dpToPx)
                    }

                    val selectCircle = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(80.dpToPx, 80.dpToPx)
                        setStroke(3.dpToPx, ColorParser.parse(
                            Sdk.instance.config?.style?.colors?.patternErrorColor
                        ) ?: ContextCompat.getColor(context, ColorRes.patternError))
                    }
                    LayerDrawable(arrayOf(pointShape, selectCircle))
                }

                PatternStatus.UNSELECTED -> {
                    val pointShape = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(10.dpToPx, 10.dpToPx)
                    }
                    val noSelectCircle = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(80.dpToPx, 80.dpToPx)
                        setStroke(3.dpToPx, ColorParser.parse(
                            Sdk.instance.config?.style?.colors?.transparent
                        ) ?: ContextCompat.getColor(context, ColorRes.transparent))
                    }
                    LayerDrawable(arrayOf(pointShape, noSelectCircle))
                }
            }
        )
    }
}
