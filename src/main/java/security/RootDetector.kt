/*
 * A device counts as rooted if the build tags contain test-keys or any listed su or Superuser path
 * exists; a null TAGS value counts as no marker.
 */
package security

import android.content.Context
import android.os.Build
import java.io.File

/** Test-signed builds or an su binary mark the device as rooted. */
class RootDetector(private val context: Context) {
    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"
    )

    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
