/*
 * Same builders as the alternate repository, but they read store.getLockPattern and write the
 * lockPattern slot, leaving pin alone. withEmptyPin also resets loginMethod to the default key.
 */
package app.login

import android.content.Context
import app.prefs.PrefKey

class DefaultAuthRepository(
    override val context: Context,
) : AuthRepository {

    override val pin: SecurePin
        get() = store.getLockPattern()

    override fun withRefreshedPin(): UserData {
        val pin = pin.refreshHashes()
        return store.userData.copy(lockPattern = pin)
    }

    override fun withPin(pin: SecurePin): UserData {
        return store.userData.copy(lockPattern = pin)
    }

    override fun withHashedAttempts(): UserData {
        return store.userData.copy(lockPattern = pin.withHashedCheckAttempts())
    }

    override fun withEmptyPin(): UserData {
        return store.userData.copy(
            loginMethod = PrefKey.DEFAULT_LOGIN_KEY.key,
            lockPattern = pin.empty()
        )
    }
}
