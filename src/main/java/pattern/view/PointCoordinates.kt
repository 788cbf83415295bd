package pattern.view

/**
 * A touch or drawing position in the pattern grid's pixel coordinates.
 */
data class PointCoordinates(
    val x: Float,
    val y: Float
)
