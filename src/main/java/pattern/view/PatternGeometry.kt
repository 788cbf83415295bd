package pattern.view

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.GridView

/**
 * Finds a View located at the specified [event] coordinates within this [GridView].
 *
 * This function uses the [event] coordinates (x, y) to determine which child of the
 * [GridView] is located at that point. It then returns the corresponding View if it exists,
 * or `null` if no View is found at those coordinates or if the [GridView] contains no children.
 *
 * @param event the [MotionEvent] containing the coordinates to check; if null, returns `null`
 * @return the View at the event coordinates, or `null` if there is none.
 */
fun GridView.findViewAt(event: MotionEvent?): View? {
    // pointToPosition gives INVALID_POSITION off any item, and getChildAt then returns null. Child
    // index equals adapter position only while the first visible item is position 0.
    return if (event == null) null
    else getChildAt(
        pointToPosition(
            event.x.toInt(),
            event.y.toInt()
        )
    )
}

/**
 * Converts a [MotionEvent] to a [PointCoordinates] representing the touch point's coordinates.
 *
 * This function extracts the x and y coordinates from the [MotionEvent].
 * If the event is null, the coordinates (0, 0) are used.
 *
 * @param event the [MotionEvent] containing the touch coordinates.
 * @return the [PointCoordinates] representing the touch location in pixel coordinates.
 */
fun toPointCoordinates(event: MotionEvent?): PointCoordinates {
    val x = event?.x ?: 0f
    val y = event?.y ?: 0f
    return PointCoordinates(x, y)
}

/**
 * Finds a [PatternPointView] located at the specified [event] coordinates within this [GridView].
 *
 * This function uses the [event] coordinates (x, y) to determine which [PatternPointView]
 * is located at that point within the [GridView]. If no [PatternPointView] is found at those
 * coordinates, or if the found View is not hit by the event, this function returns `null`.
 *
 * @param event the [MotionEvent] containing the coordinates to check; if null, returns `null`
 * @param threshold the maximum allowable distance in pixels for a hit detection on the [PatternPointView];
 *        if null, the found [PatternPointView] is returned without a hit check
 * @return the [PatternPointView] at the event coordinates if found and hit, or `null` otherwise
 */
fun GridView.findPatternPointAt(
    event: MotionEvent?,
    threshold: Int?
): PatternPointView? {
    // The cast throws if the child at that point is a View of another type.
    val foundView = findViewAt(event) as PatternPointView? ?: return null
    // A null threshold makes `return foundView` exit before isHit runs, so no distance check is
    // made.
    return when (foundView.isHit(event, threshold ?: return foundView)) {
        true -> foundView
        false -> null
    }
}

/**
 * Checks if this point and [point] have the same y-coordinate.
 *
 * @param point the other point.
 * @return `true` if both points have the same y-coordinate, `false` otherwise.
 */
fun Point.isSameRow(point: Point): Boolean = y == point.y

/**
 * Checks if this point is between two other points along the x-axis.
 *
 * @param pointA the starting point.
 * @param pointB the ending point.
 * @return `true` if this point is between [pointA] and [pointB] along the x-axis, `false` otherwise.
 */
fun Point.isBetweenX(pointA: Point, pointB: Point): Boolean =
    (pointA.x < x && x < pointB.x) || (pointB.x < x && x < pointA.x)

/**
 * Checks if this point is between two other points along the y-axis.
 *
 * @param pointA the starting point.
 * @param pointB the ending point.
 * @return `true` if this point is between [pointA] and [pointB] along the y-axis, `false` otherwise.
 */
fun Point.isBetweenY(
    pointA: Point,
    pointB: Point
): Boolean = (pointB.y < y && y < pointA.y) || (pointA.y < y && y < pointB.y)

/**
 * Checks if this point and [point] have the same x-coordinate.
 *
 * @param point the other point.
 * @return `true` if both points have the same x-coordinate, `false` otherwise.
 */
fun Point.isSameColumn(point: Point): Boolean = x == point.x

/**
 * Invalidates this [View] to trigger a redraw.
 */
fun View.invalidateView() {
    invalidate()
}

/**
 * Calculates the slope of a line that passes through this point and [point].
 *
 * @param point the ending point of the line.
 * @return the slope of the line connecting this point and [point].
 *
 * The slope is computed as the difference in y-values divided by the difference in x-values.
 */
fun Point.slopeOf(
    point: Point
): Float = (point.y - y).toFloat() / (point.x - x)

/**
 * Creates a linear function for a line that passes through this point and [point].
 *
 * The returned function calculates the y-coordinate on the line for a given x-coordinate.
 *
 * @param point the ending point of the line.
 * @return a lambda function that takes an x-coordinate and returns the corresponding y-coordinate on the line.
 *
 * The lambda function is based on the standard line equation y = mx + b, where:
 * - `m` is the slope of the line.
 * - `b` is the y-intercept.
 */
fun Point.lineFunctionOf(
    point: Point
): (Int) -> Float {
    // Equal x values give an infinite slope, or NaN if the points coincide. This is why
    // isCenterOnLine handles rows and columns before using this.
    val slope = slopeOf(point)
    // Example: (0,0) to (4,2) gives slope 0.5 and intercept 0, so x=2 maps to 1.0.
    val yIntercept = y - slope * x

    // The parameter x shadows the receiver's x, so the lambda uses the argument.
    return { x: Int -> slope * x + yIntercept }
}
