/*
 * Extension functions on SharedPreferences copy, write or remove one entry by key. The public
 * functions each forward to a private one, and writes pick the typed editor call from the value's
 * runtime type before committing with apply.
 */
package app.prefs

import android.content.SharedPreferences
import android.util.Log

fun SharedPreferences.copyKey(key: String, target: SharedPreferences): Unit = copyEntry(key, target)

fun SharedPreferences.putValue(key: String, value: Any?): Unit = putTypedValue(key, value)

fun SharedPreferences.removeValue(key: String): Unit = removeEntry(key)

private fun SharedPreferences.copyEntry(key: String, target: SharedPreferences) {
    // Scans every stored entry for an exact key match, so an absent key copies nothing; the source
    // entry is left in place.
    for (entry in all.entries) {
        if (entry.key == key) {
            target.putTypedValue(entry.key, entry.value)
        }
    }
}

private fun SharedPreferences.putTypedValue(key: String, value: Any?) {
    when (value) {
        is String? -> edit().let {
            it.putString(key, value).apply()
            it.apply()
        }

        is Int -> edit().let {
            it.putInt(key, value).apply()
            it.apply()
        }

        is Boolean -> edit().let {
            it.putBoolean(key, value).apply()
            it.apply()
        }

        is Float -> edit().let {
            it.putFloat(key, value).apply()
            it.apply()
        }

        is Long -> edit().let {
            it.putLong(key, value).apply()
            it.apply()
        }

        else -> Log.e("SharedPrefs PUT", "Unsupported Type: $value")
    }

}

private fun SharedPreferences.removeEntry(key: String) {
    edit().let {
        it.remove(key).apply()
        it.apply()
    }
}
