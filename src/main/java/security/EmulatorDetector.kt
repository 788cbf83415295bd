/*
 * Reports an emulator when any one build string (fingerprint, model, hardware, product or
 * manufacturer) matches a listed marker; the checks are case-sensitive and stop at the first
 * match.
 */
package security

import android.content.Context
import android.os.Build

/** Build values that emulator images carry. */
class EmulatorDetector(private val context: Context) {

    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion")
}
