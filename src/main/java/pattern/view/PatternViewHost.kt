/*
 * The callback through which the renderer asks its view to redraw.
 */
package pattern.view

/**
 * The view a [PatternRenderer] draws into; told whenever the drawn path changes.
 */
interface PatternViewHost {
    fun onPatternChanged()
}
