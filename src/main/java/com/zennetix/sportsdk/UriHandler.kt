/*
 * Opens the given URI in MainWebViewActivity as a URL string, then emits null to the analytics
 * collector if one exists.
 */
package com.zennetix.sportsdk

import android.net.Uri
import app.flow.emitInScope

internal class UriHandler(
    private val activity: MainWebViewActivity,
) {

    suspend fun invokeAndRun(uri: Uri) {
        val url = uri.toString()
        MainWebViewActivity.openUrlFromJs(activity, url)
        Sdk.getInstance().analyticsProvider.collector?.emitInScope(null)
    }
}
