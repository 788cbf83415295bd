package pattern.view

/**
 * This data class is a model of interaction pattern points with [PatternPointView] class.
 * It contains only selected points in the pattern grid. The state of the selected cells
 * is SELECTED at the first add. Points are ordered as they were selected by the user.
 */
data class SelectedPatternViewCells(
    var cells: ArrayList<PatternPointView> = ArrayList()
) {
    fun addPoint(point: PatternPointView) {
        // Only SELECTED points are skipped, which keeps the list free of duplicates. A point in
        // ERROR state is appended again.
        if (point.isPointSelected()) return
        point.state = PatternStatus.SELECTED
        cells.add(point)
    }

    fun clear() {
        setAllStates(PatternStatus.UNSELECTED)
        // A new list replaces the old one, so references taken earlier keep the old points.
        cells = ArrayList()
    }

    /**
     * Positions are joined with no separator, e.g. 0, 4, 8 gives "048".
     */
    fun toPositionString() = cells.map { it.position }.joinToString("")

    fun isNotEmpty() = cells.size > 0

    fun setAllStates(state: PatternStatus) {
        cells.forEach { it.state = state }
    }
}
