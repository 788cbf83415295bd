/*
 * Delegates to DeviceInfo, so a missing Android id comes back as an empty string.
 */
package utils

import android.app.Application
import storage.DeviceInfo

object AppInfo {
    /** The device's Android id, handed to attribution. */
    fun androidIdData(application: Application): String = DeviceInfo.getDeviceId(application)
}
