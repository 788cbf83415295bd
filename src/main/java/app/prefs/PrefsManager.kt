/*
 * Stores app preferences under each PrefKey's keyName() in one of two stores: the default
 * SharedPreferences or an EncryptedSharedPreferences file. Reads and writes go to the store picked
 * by useEncryption, while flagState, migrate and remove can reach either store directly. The
 * stores and the master key are each created lazily on first use.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class PrefsManager(
    val context: Context,
    private val useEncryption: Boolean = false
) {
    private val prefsName = "ENCRYPTED_PREFS_NAME"
    /**
     * Built only when the encrypted store is first opened, to protect the file named by prefsName.
     */
    private val masterKey: MasterKey by lazy {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }
    private val sharedPrefs: SharedPreferences by lazy {
        if (useEncryption) {
            encryptedSharedPrefs
        } else {
            defaultSharedPrefs
        }
    }
    private val encryptedSharedPrefs: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            context,
            prefsName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
    private val defaultSharedPrefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun contains(key: PrefKey): Boolean {
        return sharedPrefs.contains(key.keyName())
    }

    fun flagState(key: PrefKey): FlagState {
        // The default store is checked first, so a key found in both stores reports DEFAULT. If
        // the key is not in the default store, this check opens the encrypted store.
        return if (defaultSharedPrefs.contains(key.keyName())) {
            FlagState.DEFAULT
        } else if (encryptedSharedPrefs.contains(key.keyName())) {
            FlagState.ENCRYPTED
        } else FlagState.NONE
    }

    fun migrate(toEncrypted: Boolean, key: PrefKey) {
        if (toEncrypted) {
            // Copies without deleting from the source, so the key then exists in both stores.
            defaultSharedPrefs.copyKey(key.keyName(), encryptedSharedPrefs)
        } else {
            encryptedSharedPrefs.copyKey(key.keyName(), defaultSharedPrefs)
        }
    }

    fun getBoolean(key: PrefKey, defaultValue: Boolean): Boolean {
        return sharedPrefs.getBoolean(key.keyName(), defaultValue)
    }

    fun getInt(key: PrefKey, defaultValue: Int): Int {
        return sharedPrefs.getInt(key.keyName(), defaultValue)
    }

    fun getString(key: PrefKey, defaultValue: String?): String? {
        return sharedPrefs.getString(key.keyName(), defaultValue)
    }

    fun getStringSet(key: PrefKey): Set<String>? {
        return sharedPrefs.getStringSet(key.keyName(), null)
    }

    fun put(key: PrefKey, value: Any?) {
        sharedPrefs.putValue(key.keyName(), value)
    }

    /**
     * Sets are written here directly, because putValue has no branch for them.
     */
    fun putStringSet(key: PrefKey, values: Set<String>?) {
        sharedPrefs.edit().putStringSet(key.keyName(), values).apply()
    }

    fun remove(key: PrefKey, flag: FlagState?) {
        // A null or NONE flag falls back to the store picked by useEncryption.
        val currentSharedPrefs = when (flag) {
            FlagState.ENCRYPTED -> encryptedSharedPrefs
            FlagState.DEFAULT -> defaultSharedPrefs
            else -> sharedPrefs
        }
        currentSharedPrefs.removeValue(key.keyName())
    }
}
