/*
 * Flags intents to skip: null, or carrying neither data nor extras, such as an intent with only an
 * action.
 */
package com.zennetix.sportsdk

import android.content.Intent

/** Intents that carry nothing for the main screen. */
object IntentGuard {
    fun shouldIgnore(intent: Intent?): Boolean =
        intent == null || (intent.data == null && intent.extras == null)
}
