/*
 * Empty or Filled PIN entry; Filled.check returns its argument unchanged.
 */
package app.pin

sealed class PinStatus {
    object Empty : PinStatus()
    object Filled : PinStatus() {
        fun check(match: Boolean) = match
    }
}
