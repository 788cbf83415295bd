/*
 * Delegates straight to the extension, so both forms always give the same digest string.
 */
package app.banner

/**
 * Object form of the String.sha256() extension in HashUtils.kt, as the login lock store
 * (app.login.AuthRepository, SecurePin) calls it.
 */
object HashUtils {
    fun sha256(value: String): String = value.sha256()
}
