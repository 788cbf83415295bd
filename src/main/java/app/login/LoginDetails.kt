/*
 * Holds a user name and password as an immutable value pair.
 */
package app.login

data class LoginDetails(
    val userName: String,
    val password: String)
