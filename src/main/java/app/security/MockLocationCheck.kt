/*
 * Asks the last location of a Play services LocationResult whether it was mocked.
 */
package app.security

import android.os.Build
import com.google.android.gms.location.LocationResult

object MockLocationCheck {
    /** Whether the latest fix came from a mock provider; null when there is no fix. */
    fun isMockLocation(result: LocationResult?): Boolean? {
        val location = result?.lastLocation ?: return null
        // API 31 and later use isMock; older versions use the deprecated isFromMockProvider.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock
        else @Suppress("DEPRECATION") location.isFromMockProvider
    }
}
