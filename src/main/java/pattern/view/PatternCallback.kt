/*
 * Lets the owner validate a finished pattern string and react to its rejection or completion.
 */
package pattern.view

/**
 * What the pattern view asks and tells its owner when the user lifts the finger.
 */
interface PatternCallback {
    fun isPatternValid(pattern: String): Boolean

    fun onPatternInvalid()

    fun onPatternComplete(pattern: String)
}
