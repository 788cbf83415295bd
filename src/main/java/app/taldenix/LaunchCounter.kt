/*
 * Keeps a launch count in preferences under the given key; it reads 0 when unset, and each
 * increment stores the current count plus one.
 */
package app.taldenix

import android.content.Context
import app.prefs.PrefKey
import app.prefs.PrefsManager

class LaunchCounter(context: Context, private val sharedPrefKey: PrefKey) {
    private val preferences = PrefsManager(context,true)

    fun getCount() = preferences.getInt(sharedPrefKey, 0)

    fun increment() {
        preferences.put(sharedPrefKey, getCount() + 1)
    }

    fun isCount(value: Int) = getCount() == value
}
