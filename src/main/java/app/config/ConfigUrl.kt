/*
 * Pairs a preference key with a possibly null URL to store under it.
 */
package app.config

import app.prefs.PrefKey

data class ConfigUrl(val key: PrefKey, val url: String?)
