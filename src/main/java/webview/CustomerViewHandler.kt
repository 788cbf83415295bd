/*
 * script always returns cookieScript, so a subclass never falls back to the base's null.
 */
package webview

import android.content.Context
import scripts.ScriptProvider

/**
 * Script the embedding app runs in the page before it loads (Sdk.customerViewHandler).
 */
abstract class CustomerViewHandler(context: Context) : ScriptProvider(context) {
    abstract val cookieScript: String

    override fun script(): String? = cookieScript
}
