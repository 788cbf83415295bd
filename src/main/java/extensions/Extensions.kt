/*
 * Shared helpers: a fade-out, data-URL and web-URL checks, Firebase event logging gated by config,
 * and a class-name log tag.
 */
package extensions

import android.content.Context
import android.util.Patterns
import android.view.View
import app.config3.Config
import com.google.firebase.analytics.FirebaseAnalytics

/** Fades the view out, then removes it from the layout. */
fun View.fadeOut(duration: Long) {
    // Alpha stays at 0 after the fade, so showing the view again needs its alpha reset.
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}

/**
 * Example: data:application/pdf;base64,AAA gives true; a data URL without ";base64," gives false.
 */
fun isBase64DataUrl(url: String): Boolean = url.startsWith("data:") && url.contains(";base64,")

fun isValidUrl(url: String?): Boolean = url != null && Patterns.WEB_URL.matcher(url).matches()

/** Sends a named event to Firebase Analytics when the config turns it on. */
fun logAnalyticsEvent(context: Context, config: Config, name: String) {
    if (config.features.firebaseAnalytics) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null)
    }
}

fun logTag(any: Any): String = any.javaClass.simpleName
