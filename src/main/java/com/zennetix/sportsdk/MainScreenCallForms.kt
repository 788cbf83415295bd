/*
 * Bridges call names to declared members. Extension properties and functions on the config
 * features, link, push, user-data, settings and login types each forward in one line, with the
 * same arguments. No state is kept; every call goes straight to its receiver, so behaviour and
 * threading are those of the target member.
 */
package com.zennetix.sportsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import app.config3.Config
import app.config3.Features
import app.links.ExternalLinkHandler
import app.login.UserData
import app.login.UserDataRepository
import app.login2.LoginPresenter
import app.settings.SettingsPresenter
import com.zennetix.sportsdk.push_notifications.PushHandler
import com.zennetix.sportsdk.push_notifications.PushProviders
import deeplink.DeepLinkHandler

// The names under which MainWebViewActivity and the small classes beside it call members that
// their classes declare under other names; each one forwards to the declared member.

internal val Features.isNative: Boolean get() = useHtcmd
/**
 * Feature flags: each reads one boolean or nested config object under another name; for example,
 * blockRootedDevices reads rootChecker.
 */
internal val Features.pushEnabled: Boolean get() = pushNotification
internal val Features.blockRootedDevices: Boolean get() = rootChecker
internal val Features.blockEmulators: Boolean get() = emulatorChecker
internal val Features.pushOptIn: Features.OptIn get() = optIn
internal val Features.screenshotProtection: Boolean get() = blockScreenshot
internal val Features.biometricLogin: Boolean get() = biometricsLogin
internal val Features.onboardingEnabled: Boolean get() = landingPage
internal val Features.geolocation: Features.VelveTec get() = velveTec
internal val Features.VelveTec.triggerOnStart: Boolean get() = geofencingTriggerOnForeground

/**
 * Link handling: each forwards its URI or URL unchanged to the declared member.
 */
internal fun ExternalLinkHandler.getOpenTarget(uri: Uri?) = resolveTarget(uri)
internal fun ExternalLinkHandler.openInBrowser(url: String) = openUrl(url)
internal fun ExternalLinkHandler.openCasino(url: String) = openCasinoApps(url)
internal fun ExternalLinkHandler.handleSpecialUrl(url: String) = handleCasinoRequest(url)

/**
 * getInstance forwards to getOrCreate with the same context and config; factory is the companion
 * object itself, so factory.getInstance and getInstance are the same call.
 */
internal fun PushHandler.Companion.getInstance(context: Context, config: Config) = getOrCreate(context, config)
internal val PushHandler.Companion.factory: PushHandler.Companion get() = this
internal val PushHandler.isNotificationsEnabled: Boolean get() = isNotificationsEnabled()
/**
 * The negation of isNotificationsEnabled(): true while notifications are off.
 */
internal fun PushHandler.shouldAskPermission(): Boolean = !isNotificationsEnabled()
internal fun PushHandler.getDeviceId(application: Application) = getAppId(application)
/**
 * Passes the user id and user data, either of which may be null, on to onUserDataChanged.
 */
internal fun PushHandler.setUser(userId: String?, userData: String?) = onUserDataChanged(userId, userData)
internal fun PushHandler.register(application: Application) = init(application)
internal fun PushHandler.attachWebView(webView: WebView) = onWebViewCreated(webView)
/**
 * Forward the activity lifecycle events to onActivityResumed and onActivityPaused.
 */
internal fun PushHandler.onResume(activity: Activity) = onActivityResumed(activity)
internal fun PushHandler.onPause(activity: Activity) = onActivityPaused(activity)
internal fun PushHandler.trackIntent(intent: Intent?) = handleIntent(intent)
internal fun PushHandler.parseIntent(intent: Intent?) = getDeepLink(intent)

/** The push SDKs keep nothing per activity, so there is nothing to release. */
@Suppress("UNUSED_PARAMETER")
internal fun PushHandler.onDestroy(activity: Activity) {}
/** EzPush's getDeepLink has already added the context params (each built form carries additionalContext); XtremePush's has not. */
internal fun PushProviders.DeepLinkHelper.buildDeepLinkUrl(url: String, isNative: Boolean) =
    if (url.contains("additionalContext=")) url else buildDeepLink(url, isNative)

/**
 * User data: reads and writes go to getUserData and setUserData; currentLoginKey returns
 * getLoginMethod's string, and load calls markDefaultsLoaded.
 */
internal fun UserDataRepository.current(): UserData = getUserData()
internal fun UserDataRepository.update(userData: UserData) = setUserData(userData)
internal fun UserDataRepository.currentLoginKey(): String = getLoginMethod()
internal fun UserDataRepository.load() = markDefaultsLoaded()

internal fun SettingsPresenter.show(visible: Boolean) = setSettingsVisible(visible)

/**
 * Login: showLoginScreen starts auto-login and showBiometricPrompt calls initAutoLogin;
 * showMessage shows its text through showLoginError.
 */
internal fun LoginPresenter.showLoginScreen() = startAutoLogin()
internal fun LoginPresenter.showBiometricPrompt() = initAutoLogin()
internal fun LoginPresenter.onUserLoggedIn() = onLoginSuccess()
internal fun LoginPresenter.showMessage(message: String) = showLoginError(message)

/**
 * Exposes the handler's deepLinkFlow under the name collector.
 */
internal val DeepLinkHandler.collector get() = deepLinkFlow
