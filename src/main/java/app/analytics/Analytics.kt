/*
 * Builds a Bundle with the action and an optional label, then logs it under the category name
 * through the FirebaseAnalytics instance for the given context.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.config3.Config
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Category/action/label events of the native login screens, sent to Firebase Analytics when the
 * config turns it on (as extensions.logAnalyticsEvent does for plain named events).
 */
object Analytics {
    fun logEvent(context: Context, config: Config, category: String, action: String, label: String? = null) {
        // With the flag off, the call returns before any Bundle or Firebase instance is created.
        if (!config.features.firebaseAnalytics) return
        val params = Bundle().apply {
            putString("action", action)
            // A null label leaves the key out rather than storing null.
            label?.let { putString("label", it) }
        }
        FirebaseAnalytics.getInstance(context).logEvent(category, params)
    }
}
