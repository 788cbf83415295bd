/*
 * Keeps one Config as Gson JSON under the key "config" in encrypted shared preferences, and serves
 * it as a ConfigSource. Every method reopens the preferences, so no state is held between calls.
 */
package app.config2

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.config3.Config
import com.google.gson.Gson

class LocalConfigStore : ConfigSource {

    /**
     * Keys are encrypted with AES256-SIV and values with AES256-GCM, under a master key built on
     * each call.
     */
    private fun openPreferences(context: Context): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            "prefs_config",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override suspend fun load(context: Context, onResult: (ConfigSource.ConfigResult) -> Unit) {
        // Calls onResult once, before returning: LoadedResult when readConfig gives a Config,
        // otherwise EmptyResult.
        val config = readConfig(context)

        if (config != null) {
            onResult(ConfigSource.ConfigResult.LoadedResult(config))
        } else {
            onResult(ConfigSource.ConfigResult.EmptyResult())
        }
    }

    fun clear(context: Context) {
        val prefs = openPreferences(context)
        // The key is still present after clearing, and only its value is replaced.
        prefs.edit()
            .putString("config", "")
            .apply()
    }

    fun readConfig(context: Context): Config? {
        val prefs = openPreferences(context)
        // The contains check chooses between parsing and null, so an absent key never reaches
        // Gson.
        return if (prefs.contains("config")) {
            Gson().fromJson(prefs.getString("config", ""), Config::class.java)
        } else {
            null
        }
    }

    suspend fun writeConfig(context: Context, config: Config) {
        val prefs = openPreferences(context)
        // apply writes asynchronously, so this returns before the value reaches disk.
        prefs.edit()
            .putString("config", Gson().toJson(config))
            .apply()
    }
}
