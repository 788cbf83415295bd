/*
 * attach holds the web view only weakly. handle returns false for any other scheme; otherwise it
 * starts the parsed intent with a fixed request code and, when no app takes it, loads its
 * browser_fallback_url extra in the web view if that still exists and detach has not run.
 * onActivityResult claims only results with that request code.
 */
package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import java.lang.ref.WeakReference
import java.net.URISyntaxException

/**
 * "intent:" links: started as the intent they describe, or, when no app takes them, their
 * fallback URL is loaded in the web view.
 */
object IntentUrlHandler {
    private const val REQUEST_CODE = 40123
    private var webView: WeakReference<WebView>? = null

    fun attach(webView: WebView, activity: Activity) {
        this.webView = WeakReference(webView)
    }

    fun handle(uri: Uri, activity: Activity): Boolean {
        if (uri.scheme != "intent") return false
        val intent = try {
            Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            // A malformed link is reported as handled without starting or loading anything.
            return true
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            intent.getStringExtra("browser_fallback_url")?.let { webView?.get()?.loadUrl(it) }
        }
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        requestCode == REQUEST_CODE

    fun detach() {
        webView = null
    }
}
