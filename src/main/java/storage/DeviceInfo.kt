/*
 * Reads the ANDROID_ID secure setting and turns a null result into an empty string.
 */
package storage

import android.content.Context
import android.provider.Settings

object DeviceInfo {
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
