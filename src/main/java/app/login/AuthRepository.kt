/*
 * Shares the lock-check flow between the pin and pattern implementations. The default methods get
 * a UserData from the abstract with* builders and write it through store, which builds a new
 * UserDataRepository from context on every access.
 */
package app.login

import android.content.Context
import app.banner.HashUtils

interface AuthRepository {
    val pin: SecurePin
    val context : Context

    fun submitPin(pin: String){
        // The new SecurePin gets fresh random hashes, so the check sequence starts over from
        // PinCheck.
        store.setUserData(withPin(SecurePin(pinNumber = pin)))
    }

    /**
     * Compares checkAttemptsHash with one or two SHA-256 rounds of originalAttemptHash, and each
     * match hashes checkAttemptsHash once more. If the store keeps what is written, a fresh pin
     * yields PinCheck, then PatternCheck, then NoneCheck, and NoneCheck clears the pin.
     */
    suspend fun checkState(): CheckState {

        val attemptHash = pin.originalAttemptHash
        val hashedHashedPin = pin.checkAttemptsHash
        return when (hashedHashedPin) {
            HashUtils.sha256(attemptHash) -> {
                store.setUserData( withHashedAttempts() )
                CheckState.PinCheck
            }

            HashUtils.sha256(HashUtils.sha256(attemptHash)) -> {
                store.setUserData( withHashedAttempts() )
                CheckState.PatternCheck
            }

            else -> {
                clearPin()
                CheckState.NoneCheck
            }
        }
    }

    fun resetAttempts(){
        store.setUserData( withRefreshedPin() )
    }

    fun clearPin(){
        store.setUserData( withEmptyPin() )
    }

    fun withRefreshedPin(): UserData
    fun withPin(pin: SecurePin) : UserData
    fun withHashedAttempts() : UserData
    fun withEmptyPin(): UserData
    val store: UserDataRepository
        get() = UserDataRepository(context)
}
