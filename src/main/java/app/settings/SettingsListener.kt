/*
 * The failure callback carries the message to show; the success callback takes no arguments.
 */
package app.settings

/**
 * What the account validation screen reports back: a failed check (with its message) or a passed
 * one, after which the login method can be chosen.
 */
interface SettingsListener {
    fun onValidationRequested(errorMessage: String)

    fun showLoginMethodSelection()
}
