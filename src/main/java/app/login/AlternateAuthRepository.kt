/*
 * Backs the AuthRepository builders with the pin slot of the stored UserData and leaves
 * lockPattern untouched. Each builder copies the current store.userData, and the interface's
 * default methods persist that copy.
 */
package app.login

import android.content.Context
import app.prefs.PrefKey

class AlternateAuthRepository(
    override val context: Context,
) : AuthRepository {

    override val pin: SecurePin
        get() = store.getSettingsPin()

    override fun withRefreshedPin(): UserData {
        // refreshHashes keeps pinNumber but replaces both hashes so that checkAttemptsHash is
        // again one hash of originalAttemptHash, which puts checkState back on its PinCheck
        // branch.
        val pin = pin.refreshHashes()
        return store.userData.copy(pin = pin)
    }

    override fun withPin(pin: SecurePin): UserData {
        return store.userData.copy(pin = pin)
    }

    override fun withHashedAttempts(): UserData {
        return store.userData.copy(pin = pin.withHashedCheckAttempts())
    }

    /**
     * Clearing also resets loginMethod to the default key, not just the pin.
     */
    override fun withEmptyPin(): UserData {
        return store.userData.copy(
            loginMethod = PrefKey.DEFAULT_LOGIN_KEY.key,
            pin = pin.empty()
        )
    }
}
