/*
 * Builds and draws the pattern path. connectPoint appends grid points and fills in skipped ones,
 * trackTouch moves the path's loose end, and draw strokes lines between consecutive centres plus
 * one line to the finger. Each change calls host.onPatternChanged so the view redraws; reset
 * clears both the points and the finger, endPath clears only the finger.
 */
package pattern.view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent

/**
 * Keeps the path the user draws over the grid: the selected points in order ([pattern]) and the
 * finger position, and draws the connecting lines with [paint].
 */
class PatternRenderer(private val host: PatternViewHost) {
    val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    val pattern = SelectedPatternViewCells()

    /** The loose end of the path; null once the finger is lifted. */
    private var touchPoint: PointCoordinates? = null

    fun updateStatus(status: PatternStatus) {
        pattern.setAllStates(status)
        host.onPatternChanged()
    }

    fun reset() {
        pattern.clear()
        touchPoint = null
        host.onPatternChanged()
    }

    /** The loose end follows the finger, or sits on the centre of the point the finger is on. */
    fun trackTouch(event: MotionEvent, point: PatternPointView?) {
        // A null point means the finger is between points, so the loose end comes from the event
        // through toPointCoordinates.
        touchPoint = point?.center?.let { PointCoordinates(it.x.toFloat(), it.y.toFloat()) }
            ?: toPointCoordinates(event)
    }

    /**
     * Adds [point] to the path. Points the line from the last selected point jumps over are added
     * first, nearest first, so dragging 1 → 3 in a row selects 1, 2, 3.
     */
    fun connectPoint(point: PatternPointView?, cells: List<PatternPointView>) {
        // Misses and already selected points are ignored, so each point appears in the path only
        // once.
        if (point == null || point.isPointSelected()) return
        val last = pattern.cells.lastOrNull()
        if (last != null) {
            val from = last.center
            // Example in a 3x3 grid: with point 1 last and the finger on point 3, point 2 lies on
            // the line and is unselected, so it is added before 3.
            cells.filter { it !== point && !it.isPointSelected() && it.isCenterOnLine(from, point.center) }
                .sortedBy { (it.center.x - from.x) * (it.center.x - from.x) + (it.center.y - from.y) * (it.center.y - from.y) }
                .forEach { pattern.addPoint(it) }
        }
        pattern.addPoint(point)
        host.onPatternChanged()
    }

    fun endPath() {
        touchPoint = null
        host.onPatternChanged()
    }

    fun draw(canvas: Canvas) {
        lines().forEach { canvas.drawLine(it.start.x, it.start.y, it.end.x, it.end.y, paint) }
    }

    private fun lines(): List<LineInfo> {
        val centers = pattern.cells.map { PointCoordinates(it.center.x.toFloat(), it.center.y.toFloat()) }
        val lines = centers.zipWithNext { start, end -> LineInfo(start, end) }.toMutableList()
        val end = touchPoint
        if (end != null && centers.isNotEmpty()) lines.add(LineInfo(centers.last(), end))
        return lines
    }
}
