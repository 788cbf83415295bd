/*
 * Requests the notification permission from the activity; the answer comes back under
 * REQUEST_CODE.
 */
package pushoptin

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import app.config3.Config

/** The push opt-in prompt after login: asks for the notification permission. */
class PushOptInController(private val activity: Activity, private val config: Config) {

    fun show() {
        // Only Android 13 and later need this runtime permission; on older versions, show does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE
            )
        }
    }

    /** Notifications were found disabled: the prompt asks again. */
    fun onNotificationsDisabled() = show()

    private companion object {
        const val REQUEST_CODE = 1001
    }
}
