/*
 * Both methods receive the same LoginMethodItem type, so one handler can treat the two paths
 * alike.
 */
package app.galrevia

import app.loginmethod.LoginMethodItem

/**
 * Row events of the login-option picker: a row picked in the list, or the single option chosen
 * at once.
 */
interface GalreViaCallback {
    fun onLoginMethodPicked(method: LoginMethodItem)
    fun onLoginOptionChosen(option: LoginMethodItem)
}
