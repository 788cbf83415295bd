package device

import android.app.Application
import storage.DeviceInfo

/**
 * The device's identity as the push services see it.
 */
object AppInfo {
    /** The Android id: stable for this app on this device until a factory reset. */
    fun hwid(application: Application): String = DeviceInfo.getDeviceId(application)
}
