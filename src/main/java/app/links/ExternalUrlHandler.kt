/*
 * canHandle checks the loaded config, its external-links flag and the URL's query parameter;
 * handle then passes the URL to an ExternalLinkHandler built for the activity and config.
 */
package app.links

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.zennetix.sportsdk.Sdk

/**
 * Links of the secondary page that are marked for the browser ("openExternal=browser", read as
 * ExternalLinkHandler reads it): they are opened outside the app.
 */
object ExternalUrlHandler {
    fun canHandle(url: String): Boolean {
        // Without a loaded config nothing is claimed, so the link stays with the caller.
        val config = Sdk.config ?: return false
        if (!config.features.externalLinksConfiguredByDbx) return false
        val uri = Uri.parse(url)
        // Opaque URIs such as mailto: have no query, and getQueryParameter throws on them, so
        // hierarchy is checked first.
        return uri.isHierarchical && uri.getQueryParameter("openExternal") == "browser"
    }

    fun handle(activity: AppCompatActivity, url: String) {
        val config = Sdk.config ?: return
        ExternalLinkHandler(activity, config).openUrl(url)
    }
}
