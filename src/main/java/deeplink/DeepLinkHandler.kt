/*
 * Base class for app-specific deep link handling, whose hooks do nothing or return null unless
 * overridden. An AppsFlyer result arrives through onDeepLinkResult, and its value is parsed to a
 * Uri. The Uri is then passed to handleUri, which emits it on the Sdk analytics provider's
 * deepLinkFlow.
 */
package deeplink

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import app.flow.emitInScope
import com.appsflyer.deeplink.DeepLinkResult
import com.zennetix.sportsdk.Sdk
import kotlinx.coroutines.flow.MutableStateFlow
import util.tag

abstract class DeepLinkHandler {

    val deepLinkFlow = MutableStateFlow<Uri?>(null)

    open fun onInit(application: Application) {
        /* override if needed */
    }

    open fun resolveType(name: String?): AnalyticsEventType? = null

    open fun resolveTarget(name: String?): ParamKey? = null

    /**
     * Asks the package manager which activities can view the URL and returns true only if one
     * belongs to the calling app's package; a URL no activity resolves gives an empty list and
     * false.
     */
    fun isHandledByThisApp(context: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val packageManager = context.packageManager
        return packageManager.queryIntentActivities(intent, 0).any { resolveInfo ->
            resolveInfo.activityInfo.packageName == context.packageName
        }
    }

    open fun onNewIntent(intent: Intent, context: Context) {
        /* override if needed */
    }

    open fun onEvent(event: TypedParams) {
        /* override if needed */
    }

    fun handleUri(uri: Uri) {
        // The Uri goes to the Sdk analytics provider's flow, not to this handler's own
        // deepLinkFlow.
        Sdk.analyticsProvider.deepLinkFlow.emitInScope(uri)
        Log.d(this.tag, "Deep link found: $uri")
    }

    fun onDeepLinkResult(deepLinkResult: DeepLinkResult) {
        Log.d(this.tag, "onDeepLinkResult: $deepLinkResult")
        when (deepLinkResult.status) {
            DeepLinkResult.Status.FOUND -> {
                // A parse that throws is logged and treated as null, so a FOUND result with a bad
                // or missing value ends in the wrong-format log instead of propagating.
                val deepLink = try {
                    deepLinkResult.deepLink.deepLinkValue?.toUri()
                } catch (e: Exception) {
                    Log.e(this.tag, e.message, e)
                    null
                }

                if (deepLink != null) {
                    handleUri(deepLink)
                } else {
                    Log.d(
                        this.tag,
                        "Deep link found but it has wrong format: ${deepLinkResult.deepLink}"
                    )
                }
            }

            DeepLinkResult.Status.NOT_FOUND -> {
                Log.d(this.tag, "Deep link not found")
            }

            else -> {
                Log.d(this.tag, "There was an error getting Deep Link data: ${deepLinkResult.error}")
            }
        }
    }
}
