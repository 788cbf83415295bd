package app.login

import app.prefs.PrefKey

/**
 * pin and lockPattern default to separate SecurePins with different random hashes.
 */
data class UserData(
    val loginDetails: LoginDetails,

    /**
     * The key of the selected login method
     */
    val loginMethod : String = PrefKey.DEFAULT_LOGIN_KEY.key,

    /**
     * The stored pin
     */
    val pin: SecurePin = SecurePin(),

    /**
     * The stored lock pattern
     */
    val lockPattern: SecurePin = SecurePin()
)
