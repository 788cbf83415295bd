/*
 * Sends mailto, tel and sms links to another app through ACTION_VIEW.
 */
package intercept

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Mail, phone and SMS links leave the web view for the app that handles them. */
object SpecialUrlHandler {
    private val schemes = listOf("mailto:", "tel:", "sms:")

    fun handle(activity: Activity, url: String): Boolean {
        // Returning false lets the caller load any other URL; the prefixes are matched
        // case-sensitively.
        if (schemes.none { url.startsWith(it) }) return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // Returns true even when no app can handle the link, so the caller treats it as
            // handled.
            return true
        }
        return true
    }
}
