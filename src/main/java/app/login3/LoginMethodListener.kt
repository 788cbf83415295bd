/*
 * The key passed is a LoginMethodItem key, the value stored as the user's login method.
 */
package app.login3

/**
 * Receives the key of the login method tapped in the settings selection list.
 */
interface LoginMethodListener {
    fun onLoginMethodSelected(loginMethodKey: String)
}
