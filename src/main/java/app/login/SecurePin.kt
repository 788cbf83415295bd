package app.login

import app.banner.HashUtils
import java.util.UUID

data class SecurePin(
    val pinNumber: String = "",
    /**
     * A random value (a UUID by default) that [checkAttemptsHash] is derived from
     */
    val originalAttemptHash: String = UUID.randomUUID().toString(),

    /**
     * A hash of [originalAttemptHash] by default
     */
    val checkAttemptsHash: String = HashUtils.sha256(originalAttemptHash)
){

    /**
     * Replaces both hashes with values derived from a new random UUID, keeping the pin number
     */
    fun refreshHashes() : SecurePin{

        val first = UUID.randomUUID().toString()

        val second = HashUtils.sha256(first) // hash the first time

        // The check hash is one round above the original, so checkState reads a refreshed pin as
        // PinCheck.
        return copy(originalAttemptHash = second, checkAttemptsHash = HashUtils.sha256(second)) // hash the second time
    }

    /**
     * Get a pin with the default values: an empty pin number and freshly generated hashes
     */
    fun empty(): SecurePin {
        // Ignores this instance. Each call gets a new random UUID and an empty pin number.
        return SecurePin()
    }

    /**
     * Hash the [checkAttemptsHash] once more, keeping the other values.
     */
    fun withHashedCheckAttempts(): SecurePin{
        // Each call adds one round. A fresh pin passes PinCheck once, PatternCheck once, then
        // matches neither.
        return copy(checkAttemptsHash = HashUtils.sha256(checkAttemptsHash))
    }
}
