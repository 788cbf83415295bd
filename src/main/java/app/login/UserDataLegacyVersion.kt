package app.login

import app.prefs.PrefKey

/**
 * Same as UserData plus pickerShown, which defaults to false.
 */
internal data class UserDataLegacyVersion(
    val loginDetails: LoginDetails,

    /**
     * The key of the selected login method
     */
    val loginMethod : String = PrefKey.DEFAULT_LOGIN_KEY.key,

    val pickerShown: Boolean = false,

    /**
     * The stored pin
     */
    val pin: SecurePin = SecurePin(),

    /**
     * The stored lock pattern
     */
    val lockPattern: SecurePin = SecurePin()
)
