/*
 * Drawing states of a pattern point: untouched, selected or rejected.
 */
package pattern.view

/**
 * How a pattern point is drawn: not touched, part of the current path, or part of a rejected path.
 */
enum class PatternStatus {
    UNSELECTED,
    SELECTED,
    ERROR
}
