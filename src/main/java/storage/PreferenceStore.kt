/*
 * Looks the key up through ResourceLookup and returns defaultValue when the result is null or not
 * a String.
 */
package storage

import android.content.Context
import app.banner.ResourceLookup

object PreferenceStore {
    fun get(context: Context, key: String, clazz: Class<*>, defaultValue: String): String =
        ResourceLookup.getResourceValue(context, key, clazz, defaultValue) as? String ?: defaultValue
}
