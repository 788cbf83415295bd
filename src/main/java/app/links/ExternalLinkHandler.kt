package app.links

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import app.config3.Config
import app.util.isValidUrl
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ExternalLinkHandler(
    private val context: Activity,
    private val config: Config
) {

    /**
     * Resolves the target from the "openExternal" query parameter:
     *  - casino: [OpenTarget.CASINO]
     *  - browser: [OpenTarget.BROWSER]
     *  - webview: [OpenTarget.SECONDARY_WEB_VIEW]
     *  - missing, unsupported uri or anything else: [OpenTarget.MAIN_WEB_VIEW]
     */
    fun resolveTarget(uri: Uri?): OpenTarget {
        if (uri == null) {
            return OpenTarget.MAIN_WEB_VIEW
        }
        // external targets are only resolved while the feature is enabled
        if (!config.features.externalLinksConfiguredByDbx) {
            return OpenTarget.MAIN_WEB_VIEW
        }

        // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
        // "mailto:x", so these fall back to the main web view.
        try {
            val open = uri.getQueryParameter("openExternal")
            if (open != null) {
                // Matching is exact and case-sensitive, so "Browser" also falls back to the main
                // web view.
                when (open) {
                    "browser" -> return OpenTarget.BROWSER
                    "webview" -> return OpenTarget.SECONDARY_WEB_VIEW
                    "casino" -> return OpenTarget.CASINO
                }
            }
        } catch (e: UnsupportedOperationException) {
            Log.e(TAG, "Unsupported Uri: ${e.localizedMessage}")
        }
        return OpenTarget.MAIN_WEB_VIEW
    }

    fun openCasinoApps(url: String) {
        // The first installed app is opened; with none installed the url opens once. An empty map
        // opens nothing.
        val packageManager = context.applicationContext.packageManager
        val apps = config.externalApps.values
        val packageName = apps.firstOrNull { packageManager.getLaunchIntentForPackage(it) != null } ?: apps.firstOrNull() ?: return
        openPackageOrUrl(packageName, url)
    }

    private fun openPackageOrUrl(packageName: String, url: String) {
        val packageManager = context.applicationContext.packageManager
        // Null when the package is not installed or has no launcher activity.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addCategory(Intent.CATEGORY_LAUNCHER)
        if (intent != null) {
            context.applicationContext.startActivity(intent)
        } else if (!url.isValidUrl()) {
            FirebaseCrashlytics.getInstance()
                .log("$TAG ${url} not valid Casino url error")
            // The toast is posted through runOnUiThread, so the caller need not be on the main
            // thread.
            context.runOnUiThread {
                Toast.makeText(context, "Casino link error", Toast.LENGTH_LONG).show()
            }
        } else {
            openUrl(url)
        }
    }


    /**
     * Opens a valid url with an ACTION_VIEW intent, otherwise shows an error toast.
     */
    fun openUrl(url: String) {
        if (!url.isValidUrl()) {
            context.runOnUiThread {
                Toast.makeText(context, "Could not open link", Toast.LENGTH_LONG).show()
            }
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    /**
     * Handles casino requests.
     *
     * @param request The URL of the request.
     * @return True if the request is handled, false otherwise.
     */
    fun handleCasinoRequest(request: String): Boolean {
        if (config.features.externalLinksConfiguredByDbx) {
            return false // not handled here while the feature is enabled
        }
        // hand casino requests over to the configured external apps
        val isCasino = request.contains("/casino?")
        if (isCasino) {
            openCasinoApps(request)
        }
        // True for any casino-looking request, whether or not anything was opened.
        return isCasino
    }

    companion object {
        private const val TAG = "OpenExternalHandler"
    }
}
