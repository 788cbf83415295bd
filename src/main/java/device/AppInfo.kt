package device

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings

/**
 * The device's identity as the push services see it.
 */
object AppInfo {
    /** The Android id: stable for this app on this device until a factory reset. */
    @SuppressLint("HardwareIds")
    fun hwid(application: Application): String =
        Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
