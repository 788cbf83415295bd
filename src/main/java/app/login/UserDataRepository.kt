/*
 * Stores one user record as a JSON string under a single preference key and reads it back through
 * Gson with AnnotatedDeserializer registered. Nothing is cached: every getter reads and parses the
 * stored string again, so a write through setUserData shows up on the next read. Parsing falls
 * back in two steps. A syntax error retries with the legacy shape and converts it, and a second
 * error gives a record with empty login details. markDefaultsLoaded acts only while the key's flag
 * state is DEFAULT.
 */
package app.login

import android.content.Context
import android.util.Log
import app.prefs.FlagState
import app.prefs.PrefKey.USER_DATA
import app.prefs.PrefsManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

class UserDataRepository(private val context: Context) {

    private val preferences: PrefsManager = PrefsManager(context, true)

    private fun loadUserData(): UserData {
        val jsonData = preferences.getString(USER_DATA, null)

        return try {
            GsonBuilder()
                .registerTypeAdapter(UserData::class.java, AnnotatedDeserializer())
                .create()
                .fromJson(jsonData, UserData::class.java) ?: UserData(LoginDetails("", ""))
        } catch (e: JsonSyntaxException) {
            Log.e("UserData", "Json Syntax Error: ${e.message}")
            // The legacy parse retries the same raw string. Only JsonSyntaxException is caught, so
            // other exceptions propagate to the getter's caller.
            parseLegacyUserData(jsonData ?: "")
        }
    }

    private fun parseLegacyUserData(jsonData: String): UserData {
        return try {
            val legacyVersion: UserDataLegacyVersion = GsonBuilder()
                .registerTypeAdapter(UserDataLegacyVersion::class.java, AnnotatedDeserializer())
                .create()
                .fromJson(jsonData, UserDataLegacyVersion::class.java) ?: UserDataLegacyVersion(
                LoginDetails("", ""))

            legacyVersion.run {
                // The legacy fields are passed by position, so their order must match UserData's
                // constructor.
                UserData(loginDetails, loginMethod, pin, lockPattern)
            }
        } catch (e: JsonSyntaxException) {
            Log.e("UserData", "Json Syntax Error LEGACY: ${e.message}")
            UserData(LoginDetails("", ""))
        }
    }

    fun setUserData(userData: UserData) {
        // Writing uses plain Gson, and AnnotatedDeserializer takes part only when reading.
        val jsonData = Gson().toJson(userData)
        preferences.put(USER_DATA, jsonData)
    }

    fun getUserData(): UserData = loadUserData()

    fun getLoginDetails(): LoginDetails = loadUserData().loginDetails

    fun getLoginMethod(): String = loadUserData().loginMethod

    fun getLockPattern(): SecurePin = loadUserData().lockPattern

    fun getSettingsPin(): SecurePin = loadUserData().pin

    fun markDefaultsLoaded() {
        preferences.run {
            // TO_ENCRYPTED is passed as migrate's first argument. The DEFAULT flag is removed only
            // after the migration call.
            if (flagState(USER_DATA) == FlagState.DEFAULT) {
                migrate(TO_ENCRYPTED, USER_DATA)
                remove(USER_DATA, FlagState.DEFAULT)
            }
        }
    }

    companion object {
        const val TO_ENCRYPTED = true
    }
}

/**
 * The whole record as one property: reading parses the stored JSON, writing saves it.
 */
var UserDataRepository.userData: UserData
    get() = getUserData()
    set(value) = setUserData(value)
