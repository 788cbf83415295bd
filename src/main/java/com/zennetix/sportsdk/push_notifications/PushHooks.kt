package com.zennetix.sportsdk.push_notifications

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.zennetix.sportsdk.MainWebViewActivity
import com.google.firebase.messaging.RemoteMessage
import app.config3.Config
import deeplink.DeepLinkResult
import res.R
import androidx.core.app.NotificationManagerCompat
import device.AppInfo

/**
 * Default hooks only keep the notifications-enabled state, and the default provider is
 * NoProvider, so PushHandler shows no notifications until a subclass supplies a provider.
 */
open class PushHooks {

    open fun initialize(application: Application, config: Config) {
        enabled = NotificationManagerCompat.from(application).areNotificationsEnabled()
    }

    private var enabled: Boolean = false
    /**
     * Whether the user allows this app's notifications, as read at initialize and at each resumed
     * activity (the user may have changed it in the system settings meanwhile).
     */
    open val isEnabled: Boolean get() = enabled

    open fun onAppCreated(application: Application) {}

    open fun getAppId(application: Application): String = AppInfo.hwid(application)

    open fun onNewIntent(intent: Intent?) {}

    open fun onActivityCreated(activity: Activity) {}

    open fun onWebViewCreated(webView: WebView) {}

    open fun onActivityResumed(activity: Activity) {
        enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
    }

    open fun onActivityPaused(activity: Activity) {}

    open fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String): DeepLinkResult =
        provider.getDeepLink(intent, usingHtcmd, baseUrl)

    // Reports an opened EzPush notification by its push id
    open fun handleNotificationIntent(intent: Intent?) {
        // Only EzPush opens are reported; a missing push id ends the call without reporting.
        if (provider is PushProviders.EzPush) {
            val key = provider.getPushId(intent) ?: return
            EzPush.registerPushAsOpened(key)
        }
    }

    open fun onTokenRefreshed(token: String) {}

    open fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {}

    open fun onUserDataChanged(userId: String?, userData: String?) {}

    open val smallIconRes: Int = R.drawable.ic_stat_dn

    open val darkModeTextRes: Int = R.color.dn_notification_color_dark

    open val lightModeTextRes: Int = R.color.dn_notification_color_light

    open val accentColorRes: Int = R.drawable.ic_stat_dn

    open val defaultAccentColorRes: Int = R.drawable.ic_stat_dn

    open val webViewActivityClass: Class<*> = MainWebViewActivity::class.java

    /**
     * PushHandler uses this value's runtime class as the Gson target type, so overriding it
     * selects which payload shape gets parsed.
     */
    open val provider: PushProviders = PushProviders.NoProvider()

}
