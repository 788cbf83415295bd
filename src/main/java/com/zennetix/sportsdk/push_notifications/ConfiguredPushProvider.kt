/*
 * Sets up the push services named in the SDK config and routes push events to them: an XtremePush
 * connector when its app key is set, EzPush when its app id is set, or both. initialize stores the
 * config and must run before the other hooks. Most hooks check ::config.isInitialized and do
 * nothing, or fall back to the base class, until then. onWebViewCreated reads config without that
 * check. The subclass fixes the icon and accent colour resources through the constructor.
 */
package com.zennetix.sportsdk.push_notifications

import android.app.Application
import android.content.Intent
import android.os.Build
import android.webkit.WebView
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import ie.imobile.extremepush.PushConnector
import deeplink.DeepLinkResult
import pushsupport.PushTracker
import app.config3.Config

internal abstract class ConfiguredPushProvider(
    private val iconResId: Int,
    private val accentColorResId: Int
) : PushHooks() {

    /**
     * Set only by initialize.
     */
    lateinit var config: Config

    override fun initialize(application: Application, config: Config) {
        super.initialize(application, config)
        this.config = config
        // An empty app key skips all connector setup, including tracking registration.
        if (config.sdk.xtremePush.appKey.isNotEmpty()) {
            val builder =
                PushConnector.Builder(config.sdk.xtremePush.appKey, config.sdk.xtremePush.projectNumber)
                    .setNotificationHandlerActivity(MainWebViewActivity::class.java)
            // The server URL is changed only when one is configured.
            if (config.sdk.xtremePush.serverUrl.isNotEmpty()) {
                builder.setServerUrl(config.sdk.xtremePush.serverUrl)
            }

            // From Android O, notifications are posted to channels, so the connector gets the
            // app's own channel and its settings. Older versions only get a channel name.
            val channelBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setUsingOwnNotificationChannel(
                    PushHandler.createNotificationChannel(application.applicationContext),
                    PushHandler.ownChannelSettings(application.applicationContext)
                )
            } else {
                builder.setNotificationChannelName(PushHandler.notificationChannelName(application.applicationContext))
            }
            channelBuilder.turnOnDebugLogs(Sdk.instance.sdkParams.debugLogsEnabled)
            channelBuilder.create(application)
            PushConnector.Builder.restore(application)
            // The device id comes from getAppId, which reads it from the connector created just
            // above.
            PushTracker.register(config.sdk.xtremePush.trackingKey, getAppId(application) ?: "")
        }
        if (config.sdk.ezPush.appId.isNotEmpty()) {
            EzPush.initialize(
                application, config.sdk.ezPush
            )
        }
    }

    // The icon is the small icon; the accent colour colours the notification in either mode.
    override val smallIconRes: Int get() = iconResId

    /**
     * Dark and light mode both return the same accent colour.
     */
    override val darkModeTextRes: Int get() {
        return accentColorResId
    }

    override val lightModeTextRes: Int get() {
        return accentColorResId
    }

    /**
     * Delegates to whichever provider the provider getter selects at call time.
     */
    override fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String): DeepLinkResult {
        return provider.getDeepLink(intent, usingHtcmd, baseUrl)
    }

    override fun getAppId(application: Application): String {
        // With XtremePush configured, the id is the "XPushDeviceID" entry of the connector's
        // device info, or "" when the connector or entry is absent. Otherwise the base class
        // supplies it.
        return if (::config.isInitialized && config.sdk.xtremePush.appKey.isNotEmpty()) PushConnector.mPushConnector?.getDeviceInfo(
            application
        )?.get("XPushDeviceID") as String? ?: "" else super.getAppId(application)
    }

    override val provider: PushProviders get() {
        // XtremePush takes precedence when both are configured. Before initialize the result is
        // NoProvider.
        return if (::config.isInitialized && config.sdk.xtremePush.appKey.isNotEmpty()) PushProviders.XtremePush()
        else if (::config.isInitialized && config.sdk.ezPush.appId.isNotEmpty()) PushProviders.EzPush()
        else PushProviders.NoProvider()
    }

    override fun onWebViewCreated(webView: WebView) {
        // Reads config directly, so initialize must have run before any web view is created.
        if (config.sdk.xtremePush.appKey.isNotEmpty()) PushTracker.attachWebView(webView)

        if (config.sdk.ezPush.appId.isNotEmpty())
            EzPush.injectIntoWebView(webView)
    }

    override fun handleNotificationIntent(intent: Intent?) {
        super.handleNotificationIntent(intent)
        if (::config.isInitialized && config.sdk.xtremePush.appKey.isNotEmpty())
            // The push is marked as read only when the provider extracts an id from the intent.
            provider.getPushId(intent)?.let {
                PushConnector.mPushConnector.markPushAsRead(it)
            }
    }

    override fun onAppCreated(application: Application) {
        if (::config.isInitialized && config.sdk.xtremePush.appKey.isNotEmpty()) {
            // Passes the current XtremePush device id to the tracker.
            PushTracker.updateDeviceId(getAppId(application) ?: "")
        }
    }

    override fun onTokenRefreshed(token: String) {
        // EzPush registers the device again under the new token.
        if (::config.isInitialized && config.sdk.ezPush.appId.isNotEmpty()) EzPush.registerDevice(token)
    }

    override fun onUserDataChanged(userId: String?, userFullName: String?) {
        // A null or empty userId skips both providers.
        if (userId.isNullOrEmpty()) {
            return
        }
        // Before initialize, the user is not forwarded to either service.
        if (!::config.isInitialized) {
            return
        }
        if (config.sdk.xtremePush.appKey.isNotEmpty()) {
            PushConnector.mPushConnector.setUser(userId)
        }

        if (config.sdk.ezPush.appId.isNotEmpty()) {
            EzPush.updateUserId(userId)
        }
    }
}
