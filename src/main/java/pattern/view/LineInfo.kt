/*
 * Pairs a start and an end coordinate, both reassignable, as one value.
 */
package pattern.view

data class LineInfo(
    var start: PointCoordinates,
    var end: PointCoordinates
)
