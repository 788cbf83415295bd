/*
 * Runs the app's main WebView screen. It first obtains a Config, either at once from Sdk.config()
 * or later through ConfigLoader and a StateListener, and then setupScreen prepares the device
 * checks, WebView settings, clients, JavaScript bridges and the start URL. Page navigation passes
 * through shouldOverride and routeUrl, which handle special schemes and the "htcmd:" command
 * channel (dispatched by handleHtCmd), or hand the link to an ExternalLinkHandler target, or
 * rewrite it with context query parameters. Login, settings, language, push and connectivity
 * callbacks all update shared fields such as userLoggedIn, startupScreen and connectionState.
 * Because config can arrive after onCreate, most lifecycle callbacks check ::config.isInitialized
 * before doing config-dependent work.
 */
package com.zennetix.sportsdk

import android.Manifest
import android.app.ActivityManager
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.os.Process
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import deeplink.TypedParams as AnalyticsEvent
import deeplink.ParamKey as EventParam
import deeplink.AnalyticsEventType as EventType
import deeplink.StringParam as ParamValue
import app.config3.Config
import app.config3.ColorParser
import appupdate.AppUpdateChecker
import backpress.BackPressToast
import com.zennetix.sportsdk.CommandParser.Command as HtCmd
import app.res.EventHandler
import app.res.PopupChromeClient
import com.zennetix.sportsdk.push_notifications.PushHandler
import com.zennetix.sportsdk.push_notifications.PushProviders
import com.zennetix.sportsdk.utils.DataMessage
import com.velvetec.client.CancelReason
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import app.config2.ConfigLoader
import app.config.ConfigRepository
import connectivity.ConnectionState
import connectivity.ConnectivityListener
import connectivity.ConnectivityObserver
import connectivity.ConnectivityState
import connectivity.OfflineMonitor
import app.res.JsBridge
import app.flow.emitInScope
import performance.PerformanceReporter
import core.R
import databinding.ActivityMainWebViewBinding
import debug.DebugLogsDialog
import download.DownloaderBridge
import extensions.fadeOut
import extensions.isBase64DataUrl
import extensions.isValidUrl
import extensions.logAnalyticsEvent
import extensions.logTag
import app.banner.FileShareHelper
import forceupgrade.OverlayController
import geolocation.GeoLocationHandler
import geolocation.GeoLocationManager
import geolocation.GeoResult
import intercept.SpecialUrlHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.links.ExternalLinkHandler
import app.links.OpenTarget
import app.login2.LoginPresenter
import app.login2.ExternalLinkFragment
import app.webview.permission.PermissionCallback
import app.webview.permission.PermissionHandler
import app.webview.permission.WebviewPermissionHandler
import app.prefs.PrefKey
import app.prefs.PrefsManager
import pushaction.PushActionType
import pushoptin.PushOptInController
import app.taldenix.LaunchCounter
import app.taldenix.TaldeNixController
import scripts.LanguageSettings
import scripts.ScriptProvider
import security.EmulatorDetector
import security.RootDetector
import app.settings.SettingsPresenter
import splash.WebViewHelper
import app.banner.UrlParamBuilder
import upgrade.UpgradeChecker
import app.login.LoginDetails
import app.login.SecurePin
import app.login.UserDataRepository
import app.banner.AlertDialogHelper
import app.banner.DialogType
import app.banner.ResourceLookup
import utils.IntentUrlHandler
import utils.JsUtils
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess

/**
 * Implements the bridge, connectivity, permission and Firebase in-app messaging listener
 * interfaces, so all of those callbacks reach one instance and share its fields. The class is
 * open, and subclasses may override the open members: connectionState, injectUserScriptIfNeeded,
 * logoutAndShowPicker, resetUserData and onResourceLoaded.
 */
open class MainWebViewActivity : AppCompatActivity(R.layout.activity_main_web_view), NativeListener,
    EventHandler, ConnectivityListener, PermissionCallback,
    FirebaseInAppMessagingClickListener, FirebaseInAppMessagingDismissListener,
    FirebaseInAppMessagingImpressionListener, FirebaseInAppMessagingDisplayErrorListener,
    WebviewPermissionHandler.ContextProvider {
    /**
     * JsBridge is registered under this name only when features.isNative is false, so the page
     * sees it as a global object with this name. In native mode the page talks to the app through
     * "htcmd:" URLs instead.
     */
    private val jsInterfaceName = "webkit" //name of the android interface to be called from JS
    private val webViewHelper: WebViewHelper by lazy { WebViewHelper(this) }
    /**
     * Several lazy members (loginPresenter, settingsPresenter, permissionHandler, linkHandler,
     * appUpdateChecker) read the lateinit config on first access. Touching any of them before
     * config is assigned throws UninitializedPropertyAccessException.
     */
    private val loginPresenter: LoginPresenter by lazy { LoginPresenter(this, config) }
    /**
     * A provider supplied by Sdk takes precedence, and a local ScriptProvider is built only when
     * Sdk returns null. Whether its script() is null decides how loadPage loads a URL.
     */
    private val scriptProvider: ScriptProvider by lazy { Sdk.scriptProvider() ?: ScriptProvider(this) }
    val settingsPresenter: SettingsPresenter by lazy { SettingsPresenter(this, config) }
    private val webPermissionHandler: WebviewPermissionHandler by lazy(DefaultStateProvider)
    /**
     * permissionHandler reads config when it is built, so onDestroy and onRequestPermissionsResult
     * call it only after checking ::config.isInitialized.
     */
    private val permissionHandler: PermissionHandler by lazy {
        PermissionHandler(
            this,
            this,
            config
        )
    }
    private val rootDetector: RootDetector by lazy {
        RootDetector(
            applicationContext
        )
    }
    private val dialogHelper: AlertDialogHelper by lazy { AlertDialogHelper(this) }
    private val linkHandler: ExternalLinkHandler by lazy { ExternalLinkHandler(this, config) }
    private val emulatorDetector: EmulatorDetector by lazy { EmulatorDetector(this) }
    /**
     * The load_url string resource is the fallback when ResourceLookup finds no "baseUrlFromCI"
     * value. The result is cast straight to String, so the lookup must return a String or that
     * fallback.
     */
    private val configLoader: ConfigLoader by lazy {
        val loadUrl = resources.getString(R.string.load_url)
        val baseUrl = ResourceLookup.getResourceValue(this, "baseUrlFromCI", String::class.java, loadUrl) as String
        ConfigLoader(
            baseUrl,
            Sdk.settings().environment,
            Sdk.configSource()
        )
    }
    private val geoLocationManager: GeoLocationManager by lazy { GeoLocationManager(this) }
    /**
     * Built from binding.mainWebView, so it must not be touched before onCreate inflates the
     * binding. It is exposed to the page as "DownloadFileBlobData" and later receives the base64
     * data produced by the script that downloadBlob injects.
     */
    private val downloaderBridge: DownloaderBridge by lazy {
        DownloaderBridge(
            binding.mainWebView.context,
            binding.mainWebView
        )
    }
    /**
     * handleExitBackPress uses this toast's recent-display state to require a second back press
     * before the task moves to the background.
     */
    private val backPressToast: BackPressToast by lazy {
        BackPressToast(Toast.makeText(this, "Press back again to exit the app", Toast.LENGTH_LONG))
    }
    private val connectivityObserver: ConnectivityObserver by lazy {
        ConnectivityObserver.create(this)
    }
    /**
     * Carries the outcome of the location-settings resolution from onActivityResult: true only for
     * RESULT_OK. A MutableSharedFlow created with defaults keeps no replay, so a value emitted
     * while nobody is collecting is not seen later.
     */
    val locationSettingsResultFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()
    private val offlineMonitor: OfflineMonitor by lazy { OfflineMonitor(this) }
    /**
     * Written only by onConnectivityChanged. shouldOverride blocks every navigation while the
     * state is OFFLINE, and the offline timer reads it again after its delay.
     */
    open var connectionState = ConnectionState.ONLINE
    private val appUpdateChecker: AppUpdateChecker by lazy { AppUpdateChecker(this, config) }
    private val prefs: PrefsManager by lazy { PrefsManager(this) }
    private val userDataRepository: UserDataRepository by lazy {
        UserDataRepository(this)
    }
    /**
     * One request code serves two purposes: the permission request made from the file-chooser path
     * and the startActivityForResult call of the chooser. onActivityResult matches results against
     * it.
     */
    private val cameraRequestCodeValue = 30123

    /**
     * Assigned either in loadConfig from Sdk.config() or through the companion's setConfigOf once
     * asynchronous loading completes. Until then, lifecycle code checks ::config.isInitialized
     * instead of reading it.
     */
    lateinit var config: Config
        private set
    /**
     * Remembers a screen that should open once the user is logged in. openSettings and
     * onSettingsViewChanged set it when no session exists, and onLoginSuccess and
     * openStartupScreen consume it and reset it to None.
     */
    private var startupScreen = StartupScreen.None

    /**
     * Makes the first-state work in onLoginStateChanged run once per activity instance; later
     * state changes are ignored.
     */
    private var apiInitialized = false
    /**
     * Set by successful login commands, by onUserId and by the first LoggedIn state, and cleared
     * by logout. Other classes can read it but only this class writes it.
     */
    var userLoggedIn = false
        private set
    var inAppUpdateInProgress = false

    /**
     * Ensures scheduleLoadingScreenHide posts its delayed hide at most once per activity, even
     * when several ready commands arrive.
     */
    private var geofencingInitialized: Boolean = false
    var overlayController: OverlayController? = null
    private var pushOptInController: PushOptInController? = null

    lateinit var binding: ActivityMainWebViewBinding
        private set
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * The pending WebView file-chooser callback. It is set when the page opens a chooser, answered
     * with a result or with null, and reset at the end of every onActivityResult. cameraOutputFile
     * is the temporary file the camera writes into; it is read when the result carries no data
     * URI.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private var cameraOutputFile: File? = null

    /**
     * Makes repeated open requests show settings only once until a close request (shouldOpen
     * false) clears this flag.
     */
    private var settingsOpenPending = false

    internal companion object {
        // Accessors for the classes beside this one (StateListener, UriHandler, ConfigDialogDismisser).
        fun getConfigOf(activity: MainWebViewActivity): Config = activity.config
        fun setConfigOf(activity: MainWebViewActivity, config: Config) { activity.config = config }
        fun getWebViewHelperOf(activity: MainWebViewActivity): WebViewHelper = activity.webViewHelper
        /**
         * setupScreen reads config straight away, so callers must have assigned it through
         * setConfigOf before calling this.
         */
        fun showNativeSetupScreen(activity: MainWebViewActivity) = activity.setupScreen()
        fun showInfoToastOf(activity: MainWebViewActivity) = activity.showInfoToast()
        fun getPushOptInControllerOf(activity: MainWebViewActivity): PushOptInController? = activity.pushOptInController
        fun openUrlFromJs(activity: MainWebViewActivity, url: String) = activity.loadPage(url)
    }

    /**
     * Entry points for code outside the activity that needs to rerun the work of onStart and
     * onResume.
     */
    internal fun onStartCommon() = startServices()

    internal fun onResumeCommon() = resumeServices()

    enum class StartupScreen {
        None,
        Settings
    }

    /**
     * Returns null until the WebView has begun loading a page. Reading it before the binding is
     * inflated throws.
     */
    val currentUrl: String?
        get() = binding.mainWebView.url

    /**
     * Lets callers check for config without triggering the lateinit exception.
     */
    fun configOrNull(): Config? = if (::config.isInitialized) config else null

    private fun setupDebugButton() {
        // Outside debug builds nothing is changed, so the button keeps the visibility it has in
        // the layout.
        if (Sdk.settings().isDebug) {
            binding.debugButton.visibility = View.VISIBLE
            binding.debugButton.setOnClickListener {
                DebugLogsDialog.show(supportFragmentManager)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The API 28 data-directory suffix is applied only when this process's name differs from
        // the package name. The main process keeps the default WebView directory, while any other
        // process of the app gets a directory keyed by its own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getCurrentProcessName(this)
            if (packageName != processName && processName != null) {
                // Each process needs its own WebView data directory
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // Resets the flag for every new activity instance. onActivityResult clears it again when
        // the update flow returns.
        inAppUpdateInProgress = false
        binding = ActivityMainWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupDebugButton()
        // When Sdk already holds a config, this runs setupScreen synchronously inside onCreate.
        // Otherwise the screen stays unconfigured until the loader reports back.
        loadConfig()
    }

    /**
     * Finds the running-process entry whose pid matches this process. A null context, missing
     * service, missing list or no match each yield null, and onCreate then skips the suffix.
     */
    private fun getCurrentProcessName(context: Context?): String? {
        if (context == null) {
            return null
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val processes = activityManager.runningAppProcesses ?: return null
        val process = processes.filterNotNull().firstOrNull { it.pid == Process.myPid() }
        return process?.processName
    }

    private fun loadConfig() {
        if (Sdk.config() != null) {
            this.config = Sdk.config()!!
            setupScreen()
        } else {
            // Runs on a CoroutineScope that is not tied to the activity lifecycle. The loader
            // reports to a StateListener that wraps this activity, and lifecycle callbacks that
            // fire meanwhile skip their config-dependent work.
            CoroutineScope(Dispatchers.IO).launch {
                configLoader.load(applicationContext, StateListener(this@MainWebViewActivity))
            }
        }
    }

    /**
     * Runs once config is available. The rooted-device and emulator checks return early when their
     * blocking flags are set, which leaves the WebView without clients, bridges or a loaded page
     * while the dialog's OK button finishes the activity. All interfaces, settings and clients are
     * installed before loadStartUrl, so the first page load already uses them.
     */
    private fun setupScreen() {
        // The tracer records the start of setup, is finished just before the first page is
        // requested, and then has its metrics injected into the main WebView.
        val tracer = PerformanceReporter
        tracer.recordEvent("nativeSetupScreen")
        userDataRepository.load()
        webViewHelper.setup(config)
        webViewHelper.show()
        applySecureFlag()
        applyBackgroundColor()
        if (rootDetector.isRooted()) {
            if (config.features.blockRootedDevices) {
                showInappropriateDeviceDialog(resources.getString(R.string.device_is_jailbroken))
                return
            }
        }

        if (emulatorDetector.isEmulator()) {
            if (config.features.blockEmulators) {
                showInappropriateDeviceDialog(resources.getString(R.string.device_is_emulator))
                return
            }
        }
        // The system notification prompt is shown directly only when the push opt-in flow is
        // disabled. Otherwise onLoginSuccess shows the PushOptInController created in
        // startServices.
        if (!config.features.pushOptIn.enabled) {
            permissionHandler.requestNotificationPermission()
        }
        if (config.features.pushEnabled) PushHandler.getInstance(this, config).onActivityCreated(this)
        addBlobInterface()
        readUserScript()
        configureWebSettings()
        setupWebViewClients()

        // Paired with IntentUrlHandler.detach in onDestroy.
        IntentUrlHandler.attach(binding.mainWebView, this)
        enableCookies()
        // Called before the first load, so non-persistent sessions start with the cache cleared
        // and a request to drop session cookies. That cookie removal finishes asynchronously.
        resetWebView()
        tracer.finish()
        loadStartUrl()
        tracer.injectMetrics(binding.mainWebView)

        // Collected in lifecycleScope, so collection stops when the activity is destroyed. Each
        // non-null URI goes to a new UriHandler. Because onEach sits upstream of catch, an
        // exception thrown while handling one link is logged and ends the whole collection.
        val events = Sdk.tracker().deepLinkFlow
        if (events != null) {
            events.filterNotNull()
                .flowOn(Dispatchers.IO)
                .onEach { uri -> UriHandler(this).invokeAndRun(uri) }
                .onCompletion { }
                .catch { e -> Log.e("MainWebViewActivity", e.toString()) }
                .launchIn(lifecycleScope)
        }
        // In non-native mode the page reaches the app through this JsBridge. In native mode
        // shouldOverride intercepts "htcmd:" URLs instead.
        if (!config.features.isNative) {
            binding.mainWebView.addJavascriptInterface(
                JsBridge(this, this),
                jsInterfaceName
            )
        }
        // The receiver registered here is unregistered in onDestroy.
        registerDownloadReceiver()
        saveAccountUrls()
        // Persists values from the current config on a detached IO coroutine. Setup continues
        // without waiting for it.
        CoroutineScope(Dispatchers.IO).launch { ConfigRepository(applicationContext, config).updateFromConfig(config) }
        appUpdateChecker.check(config)

        //firebase in-app message listeners
        FirebaseInAppMessaging.getInstance().addClickListener(this)
        FirebaseInAppMessaging.getInstance().addDismissListener(this)
        FirebaseInAppMessaging.getInstance().addImpressionListener(this)
        FirebaseInAppMessaging.getInstance().addDisplayErrorListener(this)

        // Notification channels exist only from API 26, which is why the cleanup is version-gated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteLegacyNotificationChannels()
        }

        // The controller is always built, but the prompt is offered only when
        // config.taldeNix.enabled is true.
        val taldeNixController = TaldeNixController(this)
        if (config.taldeNix.enabled) {
            taldeNixController.maybeShowRatePrompt(this.supportFragmentManager)
        }
        listenForExternalFragmentClose()
    }

    /**
     * Asks the page whether an SSO session exists. With a session it logs the event and shows
     * native settings. Without one it asks the page's popup API to show its login popup and stores
     * Settings as the startup screen, so onLoginSuccess opens settings after the user signs in.
     */
    private fun openSettings() {
        CommandParser.JsBridge.checkLoggedIn(binding.mainWebView) { hasSsoSession: Boolean ->
            if (hasSsoSession) {
                logAnalyticsEvent(this, config, "native_open_settings")
                settingsPresenter.show(true)
            } else {
                Log.d("WebLogs", "Playtech.API.popup.showPopup('login');")
                binding.mainWebView.evaluateJavascript("Playtech.API.popup.showPopup('login');", null)
                startupScreen = StartupScreen.Settings
            }
        }
    }

    /**
     * The native login screen appears only when all three conditions hold: the page reports no SSO
     * session, the activity is not marked logged in, and the repository's current login key
     * differs from PrefKey.DEFAULT_LOGIN_KEY.
     */
    private fun showLoginIfNoSession() {
        CommandParser.JsBridge.checkLoggedIn(binding.mainWebView) { hasSsoSession: Boolean ->
            if (!hasSsoSession && !userLoggedIn &&
                userDataRepository.currentLoginKey() != PrefKey.DEFAULT_LOGIN_KEY.key
            ) {
                loginPresenter.showLoginScreen()
            }
        }
    }

    /**
     * FLAG_SECURE keeps the window's content out of screenshots and screen recording. Nothing in
     * this class clears the flag once it is set.
     */
    private fun applySecureFlag() {
        if (config.features.screenshotProtection) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * When the config has no transparent colour string, the R.color.transparent resource is used
     * instead.
     */
    private fun applyBackgroundColor() {
        val transparent = config.style.colors.transparent
        val bgColor = transparent?.let { ColorParser.parse(it) }
            ?: ContextCompat.getColor(this, R.color.transparent)

        binding.backgroundView.setBackgroundColor(bgColor)
    }

    /**
     * Removing the interface first makes repeated setup calls leave exactly one
     * DownloadFileBlobData object on the page.
     */
    private fun addBlobInterface() {
        removeBlobInterface()
        binding.mainWebView.addJavascriptInterface(downloaderBridge, "DownloadFileBlobData")
    }

    private fun removeBlobInterface() {
        binding.mainWebView.removeJavascriptInterface("DownloadFileBlobData")
    }

    /**
     * Third-party cookie acceptance is set per WebView, so this call covers only mainWebView.
     */
    private fun enableCookies() {
        val cookie = CookieManager.getInstance()
        cookie.setAcceptCookie(true)
        cookie.setAcceptThirdPartyCookies(binding.mainWebView, true)
    }

    /**
     * Has no effect when Sdk reports a persistent session. Otherwise clearCache(true) also deletes
     * disk-cached files, and session-cookie removal completes asynchronously; its result is only
     * logged.
     */
    fun resetWebView() {
        if (!Sdk.isSessionPersistent()) {
            binding.mainWebView.clearCache(true)
            CookieManager.getInstance()
                .removeSessionCookies { success -> onSessionCookiesRemoved(success) }
        }
    }

    private fun onSessionCookiesRemoved(success: Boolean) {
        if (!success) {
            println("Error removing cookies")
        }
    }

    /**
     * Each download-complete broadcast marks the force-upgrade APK as downloaded and asks the
     * overlay to refresh and install. overlayController stays null until UpgradeChecker's callback
     * creates it, so a broadcast that arrives earlier only sets the preference. From API 34 a
     * runtime receiver must declare an export flag; NOT_EXPORTED still lets it receive system
     * broadcasts.
     */
    private fun registerDownloadReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                setForceUpgradeApkDownloaded(true)
                overlayController?.refresh()
                overlayController?.installApk()
            }
        }
        downloadReceiver = receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * Copies the registration and lost-password URLs into preferences, so any code that reads
     * those keys sees the current config. The values are overwritten every time setupScreen runs.
     */
    private fun saveAccountUrls() {
        val registrationUrl: String = config.urls.registration.url
        val forgotDetailsUrl: String = config.urls.lostPassword.url

        prefs.put(PrefKey.REGISTRATION_URL, registrationUrl)
        prefs.put(PrefKey.FORGOT_DETAILS_URL, forgotDetailsUrl)
    }

    /**
     * The lambda runs when the page opens a file chooser. It stores the callback, then either
     * opens the chooser at once or requests permissions with cameraRequestCodeValue.
     */
    private fun setupWebViewClients() {
        binding.mainWebView.webChromeClient = PopupChromeClient(
            this,
            webPermissionHandler,
            config
        ) { fileCallback: ValueCallback<Array<Uri>>? ->
            fileChooserCallback = fileCallback
            if (hasStoragePermission() &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
            ) {
                openCameraOrPicker()
            } else {
                permissionHandler.request(cameraRequestCodeValue)
            }
        }

        // Both overloads of shouldOverrideUrlLoading lead to shouldOverride. Returning true stops
        // the WebView from loading the URL, and false lets it load normally.
        binding.mainWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // When request is null, request?.url.toString() produces the string "null" rather
                // than null. So the null branch in shouldOverride is reached only from the
                // deprecated overload.
                return shouldOverride(view, request?.url.toString())
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return shouldOverride(view, url)
            }

            // Checks run in a fixed order: offline blocks everything, a null URL passes through,
            // then SpecialUrlHandler, then "htcmd:" (only in native mode), then the link handler's
            // special URLs, and finally routing. In non-native mode an "htcmd:" URL falls through
            // to the later checks.
            private fun shouldOverride(view: WebView?, url: String?): Boolean {
                if (connectionState == ConnectionState.OFFLINE) {
                    return true
                }
                if (url == null) {
                    return false
                }
                if (SpecialUrlHandler.handle(this@MainWebViewActivity, url)) {
                    return true
                }
                if (url.startsWith("htcmd:")) {
                    if (config.features.isNative) {
                        handleHtCmd(url)
                        return true
                    }
                }
                if (linkHandler.handleSpecialUrl(url)) {
                    return true
                }

                return routeUrl(view, url)
            }

            // Browser, secondary-view and casino targets are handed off on the UI thread and
            // cancel the WebView load. Any other target goes through the in-domain rules below.
            private fun routeUrl(view: WebView?, url: String): Boolean {
                val uri = Uri.parse(url)
                val linkOpeningType = linkHandler.getOpenTarget(uri)

                when (linkOpeningType) {
                    OpenTarget.BROWSER -> {
                        runOnUiThread {
                            openInBrowser(this@MainWebViewActivity, url)
                        }
                        return true
                    }
                    OpenTarget.SECONDARY_WEB_VIEW -> {
                        runOnUiThread {
                            openInSecondaryWebView(this@MainWebViewActivity, url)
                        }
                        return true
                    }
                    OpenTarget.CASINO -> {
                        runOnUiThread {
                            openInCasino(this@MainWebViewActivity, url)
                        }
                        return true
                    }
                    else -> {
                        val isNative = config.features.isNative
                        // Blank page of the safecharge payment flow is not loaded
                        if (url.contains("https://secure.safecharge.com/ppp/blank.html?")) return true

                        if (IntentUrlHandler.handle(uri, this@MainWebViewActivity)) {
                            return true
                        }

                        // Promotions links open in the secondary web view
                        if (openPromotionsIfMatches(url)) {
                            return true
                        }

                        // Only links within our domain are handled further
                        if (!url.contains(config.urls.base.url)) {
                            return false
                        }
                        if (!isNative && !url.contains("additionalContext=native")) {
                            val stringList = url.split("#")
                            val additionalUrl =
                                if (url.contains('?')) "&additionalContext=native" else "?additionalContext=native"
                            val additionalUrlPosition = stringList.first().lastIndex + 1
                            val newUrl =
                                StringBuilder(url).insert(
                                    additionalUrlPosition,
                                    additionalUrl
                                )
                            view?.loadUrl(newUrl.toString())
                            return true
                        }
                        // In native mode the required parameters are appended once. When the
                        // rewritten URL comes back, hasRequiredParams is true, so it falls through
                        // to return false and loads normally.
                        if (isNative) {
                            if (!UrlParamBuilder.hasRequiredParams(url)) {
                                val newUrl = UrlParamBuilder.appendRequiredParams(url).toString()
                                Log.d("WebView", "load url :$newUrl")
                                view?.loadUrl(newUrl)
                                return true
                            }
                        }
                        return false
                    }
                }
            }

            // Each helper stops the current main-frame load before handing the URL off, so the
            // main WebView does not carry on loading the target itself.
            private fun openInBrowser(activity: MainWebViewActivity, url: String) {
                activity.binding.mainWebView.stopLoading()
                activity.linkHandler.openInBrowser(url)
            }

            private fun openInSecondaryWebView(activity: MainWebViewActivity, url: String) {
                activity.binding.mainWebView.stopLoading()
                // The optional "title" query parameter becomes the secondary view's title; an
                // empty string is used when it is absent.
                val title = Uri.parse(url).getQueryParameter("title")
                activity.openSecondaryWebView(title ?: "", url)
            }

            private fun openInCasino(activity: MainWebViewActivity, url: String) {
                activity.binding.mainWebView.stopLoading()
                activity.linkHandler.openCasino(url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)

                // Forwards every sub-resource load to the open hook onResourceLoaded, which does
                // nothing by default.
                this@MainWebViewActivity.onResourceLoaded()
            }

            // After every page finishes, the page's window.Sportsbook object is told whether
            // notifications are allowed. When they are, it also receives the push device id, which
            // is interpolated into a double-quoted JavaScript string.
            override fun onPageFinished(view: WebView?, url: String?) {
                val notificationsEnabled =
                    NotificationManagerCompat.from(this@MainWebViewActivity).areNotificationsEnabled()

                if (notificationsEnabled) {
                    val deviceId =
                        PushHandler.getInstance(this@MainWebViewActivity, config)
                            .getDeviceId(application)

                    Log.d("WebLogs", "window.Sportsbook.setPermissions(\"granted\");")
                    binding.mainWebView.evaluateJavascript(
                        "window.Sportsbook.setPermissions(\"granted\");", null
                    )
                    Log.d("WebLogs", "window.Sportsbook.setNativeDeviceId(\"$deviceId\");")
                    binding.mainWebView.evaluateJavascript(
                        "window.Sportsbook.setNativeDeviceId(\"$deviceId\");", null
                    )
                } else {
                    Log.d("WebLogs", "window.Sportsbook.setPermissions(\"denied\");")
                    binding.mainWebView.evaluateJavascript(
                        "window.Sportsbook.setPermissions(\"denied\");", null
                    )
                }

                // The user script is injected only into pages whose URL carries the native marker,
                // and only in non-native mode.
                val currentUrl = url ?: ""
                if (currentUrl.contains("additionalContext=native")) {
                    if (!config.features.isNative) {
                        injectUserScriptIfNeeded()
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.e(
                    "MainWebViewActivity",
                    "Web view onReceivedError on: ${request?.url} with: ${error?.description}"
                )
            }

            // Credentials come from the config URL entry matching the challenging host, with an
            // empty host used when none is given. With no match, or no handler, the challenge is
            // cancelled and the load fails authentication.
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String
            ) {
                val credentials = config.urls.findByHost(host ?: "")
                if (credentials != null && handler != null) {
                    handler.proceed(
                        credentials.username,
                        credentials.password
                    )
                } else {
                    handler?.cancel()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.e(
                    "MainWebViewActivity",
                    "Web view onReceivedHttpError on: ${request?.url} with: ${errorResponse?.reasonPhrase}"
                )
            }

            // The default implementation in WebViewClient cancels the request, so any certificate
            // error stops that load. The error is also logged here.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                Log.e(
                    "MainWebViewActivity",
                    "Web view onReceivedSslError: $error"
                )
            }

            // WebView calls this on a background thread. That is why handlePageOpening posts its
            // work with runOnUiThread. Returning the super result lets WebView fetch the resource
            // normally.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                linkHandler.getOpenTarget(request?.url)

                val url = request?.url.toString()

                // htcmd requests should never reach this point, they are logged for diagnosis
                if (url.contains("htcmd")) {
                    val isNativeWc = config.features.isNative

                    val error = if (isNativeWc)
                        "shouldInterceptRequest received htcmd command, but it should have been intercepted: "
                    else
                        "shouldInterceptRequest received htcmd command, but htcmd is not enabled. Did URL query isNative=1 get into a URL?: "
                    FirebaseCrashlytics.getInstance()
                        .log("$error$url")
                }

                // Only main-frame requests can redirect to another target. Sub-resources never
                // trigger a hand-off.
                if (request?.isForMainFrame == true) handlePageOpening(url, true)

                return super.shouldInterceptRequest(view, request)
            }
        }

        // Base64 data URLs are saved into filesDir as "IMG_<millis>", without an extension, and
        // opened using the reported MIME type. Any other URL is opened in the browser. Failures
        // while saving or opening are only logged.
        binding.mainWebView.setDownloadListener { url, _, _, mimetype, _ ->
            Log.d("WebLogs", "downloadRequest $url")
            if (isBase64DataUrl(url)) {
                try {
                    val fileName = "IMG_${System.currentTimeMillis()}"

                    FileShareHelper.saveBase64Pdf(this, url, fileName, mimetype)
                    FileShareHelper.openFile(this, File(filesDir, fileName), mimetype)
                } catch (ex: Exception) {
                    Log.d(logTag(this), ex.toString())
                }
            } else {
                linkHandler.openInBrowser(url.toString())
            }
        }
    }

    /**
     * Shows the biometric prompt only when the biometricLogin feature is enabled.
     */
    private fun promptBiometricLogin() {
        if (config.features.biometricLogin) {
            loginPresenter.showBiometricPrompt()
        }
    }

    /**
     * A scale of 1 percent is below the minimum, so together with the wide viewport the page
     * starts at the smallest scale the WebView allows. Contents debugging applies to every WebView
     * in the process and follows the SDK debug setting.
     */
    private fun configureWebSettings() {
        binding.mainWebView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            setSupportZoom(false)
            blockNetworkLoads = false
            useWideViewPort = true
            setSupportMultipleWindows(true)
            setGeolocationEnabled(true)
            mediaPlaybackRequiresUserGesture = false
        }

        binding.mainWebView.setInitialScale(1)
        WebView.setWebContentsDebuggingEnabled(Sdk.settings().isDebug)
    }

    /**
     * Stores the login details only when both username and password are non-empty. Otherwise the
     * stored details stay as they were.
     */
    private fun saveCredentials(command: HtCmd.EnableBiometrics) {
        val username = command.username
        val password = command.password

        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            userDataRepository.update(
                userDataRepository.current().copy(
                    loginDetails = LoginDetails(username, password)
                )
            )
        }
    }

    /**
     * getIdentifier returns 0 when the app defines no "promotionsLink" string, so such apps never
     * intercept here. Otherwise any URL containing that string opens in the secondary view titled
     * "Promotions".
     */
    private fun openPromotionsIfMatches(requestStringUrl: String): Boolean {
        val promotionsLinkId = resources.getIdentifier("promotionsLink", "string", packageName)
        if (promotionsLinkId == 0) {
            return false
        }
        val promotionLink = resources.getString(promotionsLinkId)
        if (requestStringUrl.contains(promotionLink)) {
            openSecondaryWebView("Promotions", requestStringUrl)
            return true
        }
        return false
    }

    /**
     * Requires the onboarding flag, a non-empty landing URL and a launch count of at most 1. For
     * example, a count of 0 or 1 loads the landing page, while a count of 2 loads the launch URL.
     */
    private fun shouldShowOnboarding(): Boolean {
        val launchCounter = LaunchCounter(application, PrefKey.FIRST_LAUNCH)
        return config.features.onboardingEnabled &&
            config.urls.landing.url.isNotEmpty() &&
            launchCounter.getCount() <= 1
    }

    private fun showInfoToast() {
        Toast.makeText(this, R.string.info_message, Toast.LENGTH_LONG).show()
    }

    /**
     * The dialog has an empty title. OK finishes the activity and the negative action does
     * nothing.
     */
    private fun showInappropriateDeviceDialog(description: String) {
        dialogHelper.show(
            title = "",
            message = description,
            positiveButtonText = resources.getString(R.string.ok),
            positiveButtonCompletion = {
                finish()
            },
            negativeButtonCompletion = {},
            dialogType = DialogType.INAPPROPRIATE_DEVICE
        )
    }

    /**
     * Builds the page's geofencing error script, logs it twice and runs it in the main WebView.
     * sendGeoPacket does the same with the success script.
     */
    private fun sendGeoError(transactionId: String, errorCode: Int, message: String) {
        val scripts = CommandParser.JsBridge
        Log.d("WebLogs", scripts.geofencingErrorScript(transactionId, errorCode, message))
        println("Evaluating js: " + scripts.geofencingErrorScript(transactionId, errorCode, message))
        binding.mainWebView.evaluateJavascript(scripts.geofencingErrorScript(transactionId, errorCode, message), null)
    }

    /**
     * When the toast was shown recently, the task moves to the background instead of finishing.
     * Otherwise the toast is shown, so exiting takes two presses.
     */
    private fun handleExitBackPress() {
        if (backPressToast.wasShownRecently()) {
            moveTaskToBack(true)
        } else {
            runOnUiThread {
                backPressToast.show()
            }
        }
    }

    private fun sendGeoPacket(transactionId: String, geoPacket: String) {
        val scripts = CommandParser.JsBridge
        Log.d("WebLogs", scripts.geofencingPacketScript(transactionId, geoPacket))
        println("Evaluating js: " + scripts.geofencingPacketScript(transactionId, geoPacket))
        binding.mainWebView.evaluateJavascript(scripts.geofencingPacketScript(transactionId, geoPacket), null)
    }

    /**
     * The hide runs 2500 ms after the first ready command. A Handler built with no arguments binds
     * to the calling thread's Looper, and commands reach this method from shouldOverride on the
     * main thread. In debug builds the page's logger flag is also set in localStorage.
     */
    private fun scheduleLoadingScreenHide() {
        if (!geofencingInitialized) {
            geofencingInitialized = true
            Handler().postDelayed(
                {
                    hideLoadingScreen()

                    if (Sdk.settings().isDebug) {
                        binding.mainWebView.evaluateJavascript(
                            "localStorage.setItem(\"isLoggerEnabled\", \"true\");", null
                        )
                    }
                }, 2500L
            )
        }
    }

    /**
     * Deletes every existing channel whose display name contains "custom_notification_channel".
     * Other channels are left alone.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun deleteLegacyNotificationChannels() {
        val notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannels = notificationManager.notificationChannels
        for (notificationChannel in notificationChannels) {
            if (notificationChannel.name.contains("custom_notification_channel")) {
                notificationManager.deleteNotificationChannel(notificationChannel.id)
            }
        }
    }

    /**
     * Guarded by userLoggedIn, so a repeated LoginSuccess does not prompt again or re-register
     * push. The biometric prompt is offered only when the stored login key is the default one. The
     * opt-in dialog appears only if startServices created a controller. A pending startup screen
     * is opened and then reset.
     */
    private fun onLoginSuccess(payload: HtCmd.LoginSuccess) {
        if (!userLoggedIn) {
            userLoggedIn = true
            Log.d("WebLogs", "biometricsHandler.biometricsAccepted();")
            binding.mainWebView.evaluateJavascript("biometricsHandler.biometricsAccepted();", null)
            if (userDataRepository.currentLoginKey() == PrefKey.DEFAULT_LOGIN_KEY.key) {
                promptBiometricLogin()
            }
            loginPresenter.onUserLoggedIn()
            if (PushHandler.getInstance(this, config).shouldAskPermission()) {
                pushOptInController?.show()
            }
            PushHandler.getInstance(this, config).setUser(payload.userId, payload.username)
            PushHandler.getInstance(this, config).register(application)
            PushHandler.getInstance(this, config).attachWebView(binding.mainWebView)

            val screen = startupScreen
            if (screen != StartupScreen.None) {
                when (screen) {
                    StartupScreen.Settings -> settingsPresenter.show(true)

                    else -> println("Opening the app as usual")
                }
                startupScreen = StartupScreen.None
            }
        }
    }

    /**
     * Without storage permission the pending chooser is cancelled. Otherwise an empty temporary
     * JPEG is created in the app's external Pictures directory, and its FileProvider URI is given
     * as the camera output so onActivityResult can read it when the result has no data URI.
     */
    fun openCameraOrPicker() {
        if (!hasStoragePermission()) {
            clearFileCallbackIfNeeded()
            return
        }
        val photoFile = File.createTempFile(
            "IMG_" + System.currentTimeMillis(),
            ".jpg",
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
        cameraOutputFile = photoFile
        val cameraOutputUri = FileProvider.getUriForFile(
            this@MainWebViewActivity,
            Sdk.settings().fileProviderAuthority,
            photoFile
        )

        val chooserIntent = createChooserIntent(cameraOutputUri) ?: return

        chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri)
        startActivityForResult(chooserIntent, cameraRequestCodeValue)
    }

    /**
     * The gallery pick intent becomes the chooser's main entry. The rest, namely a get-content
     * intent for any openable type and one explicit intent per camera app, are passed as
     * EXTRA_INITIAL_INTENTS. The later assignment of ACTION_GET_CONTENT replaces the action given
     * to the constructor.
     */
    private fun createChooserIntent(cameraOutputUri: Uri): Intent? {
        val chooserIntents: MutableList<Intent> = ArrayList()
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        chooserIntents.add(pickIntent)
        val targetedShareIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
        targetedShareIntent.setType("*/*")
        targetedShareIntent.addCategory(Intent.CATEGORY_OPENABLE)
        targetedShareIntent.action = Intent.ACTION_GET_CONTENT
        chooserIntents.add(targetedShareIntent)
        addCameraIntents(chooserIntents, cameraOutputUri)
        if (chooserIntents.isEmpty()) {
            return null
        }
        val chooserIntent = Intent.createChooser(chooserIntents.removeAt(0), null)
        if (chooserIntents.isNotEmpty()) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents.toTypedArray<Parcelable>())
        }
        return chooserIntent
    }

    /**
     * queryIntentActivities lists every activity that handles image capture. Each one gets its own
     * explicit copy of the capture intent carrying the shared output URI, so two camera apps add
     * two entries.
     */
    private fun addCameraIntents(cameraIntents: MutableList<Intent>, cameraOutputUri: Uri) {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.resolveActivity(packageManager)
        val listCam =
            packageManager.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intentCam = Intent(captureIntent)
            intentCam.component = ComponentName(
                res.activityInfo.packageName,
                res.activityInfo.name
            )
            intentCam.setPackage(packageName)
            intentCam.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri)
            cameraIntents.add(intentCam)
        }
    }

    /**
     * Passing null tells WebView that the selection was cancelled. Clearing the field afterwards
     * keeps the callback from being answered twice.
     */
    fun clearFileCallbackIfNeeded() {
        val callback = fileChooserCallback ?: return
        callback.onReceiveValue(null)
        fileChooserCallback = null
    }

    /**
     * Set to true by the download-complete receiver and back to false when request code 40125
     * returns.
     */
    private fun setForceUpgradeApkDownloaded(mode: Boolean) {
        prefs.put(PrefKey.FORCE_UPGRADE_APK_DOWNLOAD_COMPLETE, mode)
    }

    /**
     * Resolves the target and, for browser, secondary view or casino, posts the hand-off to the UI
     * thread, optionally stopping the current load first. For any other target it returns without
     * doing anything. shouldInterceptRequest passes true, and onCustomViewMessage relies on the
     * default false.
     */
    private fun handlePageOpening(url: String, withStopLoading: Boolean = false) {
        val openingTarget = linkHandler.getOpenTarget(Uri.parse(url))
        val runnable = when (openingTarget) {
            OpenTarget.BROWSER -> {
                println("--------------------------LINK handled by OPEN EXTERNAL---------------------------")
                Runnable {
                    if (withStopLoading) {
                        binding.mainWebView.stopLoading()
                    }
                    linkHandler.openInBrowser(url)
                }
            }
            OpenTarget.SECONDARY_WEB_VIEW -> Runnable {
                if (withStopLoading) {
                    binding.mainWebView.stopLoading()
                }
                val title = Uri.parse(url).getQueryParameter("title")
                openSecondaryWebView(title ?: "", url)
            }
            OpenTarget.CASINO -> Runnable {
                if (withStopLoading) {
                    binding.mainWebView.stopLoading()
                }
                linkHandler.openCasino(url)
            }
            else -> return
        }
        runOnUiThread(runnable)
    }

    /**
     * A fragment result under "closeExternalFragment" makes the main WebView go back one history
     * entry.
     */
    private fun listenForExternalFragmentClose() {
        supportFragmentManager.setFragmentResultListener(
            "closeExternalFragment",
            this
        ) { _, _ ->
            binding.mainWebView.goBack()
        }
    }

    private fun setStartupScreen(screen: StartupScreen) {
        startupScreen = screen
    }

    /**
     * The fragment replaces fragment_container and is added to the back stack. onBackPressed then
     * sees a fragment and lets the default handling pop it.
     */
    fun openSecondaryWebView(title: String, link: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ExternalLinkFragment.newInstance(link, title))
            .addToBackStack(null)
            .commit()
    }

    /**
     * evaluateJavascript returns the expression's JSON form, so a boolean true arrives as the
     * string "true". Any other result, such as "false", "null" or an error, causes the asset
     * script to be read and evaluated.
     */
    open fun injectUserScriptIfNeeded() {
        runOnUiThread {
            Log.d("WebLogs", "mojitoNative.api.isInitialized;")
            binding.mainWebView.evaluateJavascript(
                "mojitoNative.api.isInitialized;"
            ) { isInitialized ->
                if (isInitialized != "true") {
                    Log.d("WebLogs", readUserScript())
                    binding.mainWebView.evaluateJavascript(readUserScript(), null)
                }
            }
        }
    }

    fun hideLoadingScreen() {
        webViewHelper.hide()
    }

    /**
     * Sent in answer to a GeofencingSupported command; the page's geofencing handler is told to
     * initialise.
     */
    private fun initGeofencing() {
        println("Evaluating js: window.geofencingHandler.init();")
        Log.d("WebLogs", "window.geofencingHandler.init();")
        binding.mainWebView.evaluateJavascript("window.geofencingHandler.init();") { result ->
            result.length
        }
    }

    /**
     * Success results send the geo packet to the page and Error results send the error script. Any
     * other result type is ignored.
     */
    private fun handleGeoRequest(command: HtCmd.GeofencingRequest) {
        geoLocationManager.requestLocationCheck(command) { result: GeoResult ->
            Log.d(logTag(geoLocationManager), "VelveTec request result: $result")
            if (result is GeoResult.Success) {
                sendGeoPacket(result.transactionId, result.geoPacket)
            } else if (result is GeoResult.Error) {
                sendGeoError(result.transactionId, result.errorCode, result.errorMessage)
            }
        }
    }

    /**
     * Loading a "javascript:" URL runs the script inside the current page. It fetches the blob
     * with XHR, turns it into a data URL with FileReader and passes it, together with the original
     * blob URL, to DownloadFileBlobData. downloaderBridge.prepare must run first so the bridge
     * already knows the file name and MIME type.
     */
    private fun downloadBlob(blobUrl: String) {
        val script = if (blobUrl.startsWith("blob"))
            "javascript: var xhr = new XMLHttpRequest();xhr.open('GET', '" + blobUrl +
                "', true);xhr.setRequestHeader('Content-type','application/pdf');xhr.responseType = 'blob';xhr.onload = function(e) {    if (this.status == 200) {        var blobPdf = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobPdf);        reader.onloadend = function() {            base64data = reader.result;DownloadFileBlobData.getBase64FromBlobData(base64data, '" +
                blobUrl + "');        }    }};xhr.send();"
        else
            "javascript: console.log('It is not a Blob URL');"
        binding.mainWebView.loadUrl(script)
    }

    /**
     * From API 33 the check is READ_MEDIA_IMAGES only. Older versions need both read and write
     * external storage.
     */
    private fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Standalone apps build the launch URL. Otherwise the landing page is used for onboarding and
     * the configured launch URL in every other case; the choice then goes through loadPage.
     */
    private fun loadStartUrl() {
        val url = if (Sdk.isStandalone()) {
            buildLaunchUrl()
        } else {
            val entry = if (shouldShowOnboarding()) config.urls.landing else config.urls.launch
            entry.url
        }
        loadPage(url)
    }

    private fun buildLaunchUrl(): String {
        val isNative = config.features.isNative
        val queryParameterNames = Uri.parse(config.urls.launch.url).queryParameterNames
        if (queryParameterNames.isEmpty()) {
            if (config.urls.launch.url.isNotEmpty() && !isNative) {
                return config.urls.launch.url + "/?additionalContext=native#/home"
            }
            if (config.urls.launch.url.isNotEmpty() && isNative) {
                return config.urls.launch.url +
                    "/?deliveryPlatform=Native&additionalContext=native&hideMenu=1&isWrapper=1#/home"
            }
            return config.urls.launch.url
        }
        return config.urls.launch.url
    }

    /**
     * With a provider script, a small HTML page is loaded using the target as its base URL, so the
     * script runs in that origin before document.location.replace navigates there.
     * JSONObject.quote makes the URL a valid JavaScript string literal. Non-native pages hide the
     * loading screen immediately, while native pages wait for a ready command.
     */
    private fun loadPage(pageUrl: String) {
        var url = pageUrl
        val hasParams = UrlParamBuilder.hasRequiredParams(url)
        if (!hasParams && config.features.isNative) {
            url = UrlParamBuilder.appendRequiredParams(url).toString()
        }
        scriptProvider.script()?.let { script ->
            val replace = "document.location.replace(${JSONObject.quote(url)});"
            val html = "<script type='text/javascript'>(() => {$script$replace})();</script>"
            Log.d("WebView", "load url :$url")
            binding.mainWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null)
        } ?: run {
            Log.d("WebView", "load url :$url")
            binding.mainWebView.loadUrl(url)
        }
        if (!config.features.isNative) {
            hideLoadingScreen()
        }
    }

    /**
     * Reads the asset again on every call. If the asset is missing, the IOException from open
     * propagates to the caller.
     */
    private fun readUserScript(): String {
        return application.assets.open("native-userscript.txt")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
    }

    /**
     * A null path returns before any custom tab is launched.
     */
    private fun openCustomTab(command: HtCmd.OpenCustomTab) {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(this, Uri.parse(command.path ?: return))
    }

    /**
     * Every parsed command is dispatched here. The analytics events use paramsOf, so a field left
     * null by the command is left out of the event rather than sent empty.
     */
    private fun handleHtCmd(requestString: String) {
        val command = CommandParser.parse(requestString)
        println("Received HTCMD command: $requestString")
        val tracker = Sdk.tracker()
        when (command) {
            is HtCmd.OpenCustomTab -> openCustomTab(command)
            is HtCmd.GeofencingRequest -> handleGeoRequest(command)
            is HtCmd.GeofencingSupported -> initGeofencing()
            is HtCmd.DepositFirst -> tracker.onEvent(
                AnalyticsEvent(
                    EventType.FIRST_DEPOSIT_SUCCESS,
                    paramsOf(
                        EventParam.USER_ID to command.userId?.let { ParamValue(it) },
                        EventParam.AMOUNT to command.amount?.let { ParamValue(it) },
                        EventParam.CURRENCY to command.currency?.let { ParamValue(it) }
                    )
                )
            )
            is HtCmd.DepositMade -> tracker.onEvent(
                AnalyticsEvent(
                    EventType.DEPOSIT_SUCCESS,
                    paramsOf(
                        EventParam.USER_ID to command.userId?.let { ParamValue(it) },
                        EventParam.AMOUNT to command.amount?.let { ParamValue(it) },
                        EventParam.CURRENCY to command.currency?.let { ParamValue(it) }
                    )
                )
            )
            is HtCmd.RegisterSuccess -> tracker.onEvent(
                AnalyticsEvent(
                    EventType.REGISTRATION_SUCCESS,
                    paramsOf(
                        EventParam.USER_ID to command.userId?.let { ParamValue(it) },
                        EventParam.USER_NAME to command.username?.let { ParamValue(it) }
                    )
                )
            )
            is HtCmd.PortalReady, is HtCmd.SportsbookReady -> scheduleLoadingScreenHide()
            is HtCmd.CheckSso -> showLoginIfNoSession()
            is HtCmd.LoginSuccess -> {
                tracker.onEvent(
                    AnalyticsEvent(
                        EventType.LOGIN_SUCCESS,
                        paramsOf(EventParam.USER_ID to command.userId?.let { ParamValue(it) })
                    )
                )
                onLoginSuccess(command)
            }
            is HtCmd.EnableBiometrics -> saveCredentials(command)
            is HtCmd.Ping -> {}
            is HtCmd.BiometricAuthentication -> loginPresenter.startAutoLogin()
            is HtCmd.Logout -> {
                // Any logout clears userLoggedIn. A manual logout also resets the picker flag and
                // the user data. A terminated session closes the page's popups and re-checks the
                // session, but only when closePopupsOnTermination is enabled.
                userLoggedIn = false
                when (command.reason) {
                    HtCmd.Logout.LogoutReason.Manual -> {
                        prefs.put(PrefKey.PICKER_SHOWN, false)
                        resetUserData()
                    }
                    HtCmd.Logout.LogoutReason.Terminated -> {
                        if (config.features.closePopupsOnTermination) {
                            binding.mainWebView.evaluateJavascript("Playtech.API.popup.closePopups();", null)
                            showLoginIfNoSession()
                        }
                    }
                    else -> {}
                }
            }
            is HtCmd.OpenAppSettings -> openSettings()
            is HtCmd.Navigate -> {
                if (command.path == null) {
                    return
                }
                try {
                    var url = URLDecoder.decode(command.path, "UTF-8")
                    if (command.urlType == HtCmd.Navigate.UrlType.Relative) {
                        val currentUrl = binding.mainWebView.url
                        if (isValidUrl(currentUrl)) {
                            val parsedUrl = URL(currentUrl)
                            val host = parsedUrl.host
                            url = parsedUrl.protocol + "://" + host + url
                        }
                    }
                    linkHandler.openInBrowser(url)
                } catch (e: UnsupportedEncodingException) {
                    println("Could not decode encoded URL")
                }
            }
            is HtCmd.UnknownCommand -> println("Got unknown htcmd command: ${command.request}")
            is HtCmd.SessionExpired -> Sdk.signOut(this)
            is HtCmd.Deposit -> {
                // The deposit URL opens in the secondary view with an empty title; a null URL is
                // ignored.
                val url = command.url
                if (url != null) {
                    openSecondaryWebView("", url)
                }
            }
            is HtCmd.Download -> {
                // Blob URLs cannot be handed to the browser, so they are read inside the page
                // through downloadBlob. Any other URL goes to the browser.
                if (command.url.startsWith("blob")) {
                    downloaderBridge.prepare(command.name, command.mime, command.url)
                    downloadBlob(command.url)
                } else {
                    linkHandler.openInBrowser(command.url)
                }
            }
            is HtCmd.BetPlaced -> {
                // The tracker maps the bet type to an event type. Bet types it cannot resolve
                // produce no event, and missing params become an empty map.
                val eventType = tracker.resolveType(command.betType)
                if (eventType != null) {
                    val params = command.params?.mapValues { ParamValue(it.value) } ?: emptyMap()
                    Sdk.tracker().onEvent(AnalyticsEvent(eventType, params))
                }
            }
            is HtCmd.FlushCookies -> CookieManager.getInstance().flush()
            else -> {}
        }
    }

    fun hideSplash() {
        runOnUiThread {
            // Fades the splash layout out over 200 ms on the UI thread.
            binding.splashLayout.fadeOut(200L)
        }
    }

    /**
     * resetUserData runs immediately, while cookie removal is still in progress. The start URL is
     * reloaded and the splash hidden only after all cookies are removed successfully; on failure
     * the error is only logged.
     */
    open fun logoutAndShowPicker() {
        runOnUiThread {
            CookieManager.getInstance().removeAllCookies { success ->
                if (!success) {
                    Log.e("MainWebViewActivity", "Error removing all cookies")
                } else {
                    loadStartUrl()
                    hideSplash()
                }
            }
        }
        resetUserData()
    }

    /**
     * Sets PICKER_SHOWN to false and replaces the stored PIN with an empty SecurePin. The
     * repository's other user data is kept through copy.
     */
    open fun resetUserData() {
        val language = LanguageSettings.Resolver(this).currentLanguage()
        val pin = SecurePin("")
        val pinConfirmation = SecurePin("")
        prefs.put(PrefKey.PICKER_SHOWN, false)
        userDataRepository.update(
            userDataRepository.current().copy(
                pin = pin
            )
        )
    }

    /**
     * An open hook called for every resource the main WebView loads; it is empty here.
     */
    open fun onResourceLoaded() {}

    override fun onLanguageChanged(key: PrefKey, language: String) {
        prefs.put(key, language)
    }

    /**
     * Builds a script from the SDK token and runs it in the page on the UI thread.
     */
    override fun onLoggedIn() {
        runOnUiThread {
            val token = Sdk.settings().token
            val callbackFn = JsUtils.buildTokenScript(token)
            Log.d("WebLogs", callbackFn)
            binding.mainWebView.evaluateJavascript(callbackFn, null)
        }
    }

    /**
     * Does nothing unless languageSyncEnabled is set. Each script is built by
     * JsUtils.buildValueScript from a guarded expression that yields null when the page function
     * does not exist. The default-language query is added only when withDefault is true.
     */
    fun checkCurrentLanguage(withDefault: Boolean = false) {
        if (!config.features.languageSyncEnabled) {
            return
        }
        runOnUiThread {
            val languageScript = JsUtils.buildValueScript(
                key = "language",
                expression = "mojitoNative.api.getLanguage ? mojitoNative.api.getLanguage() : null"
            )
            Log.d("WebLogs", languageScript)
            binding.mainWebView.evaluateJavascript(
                JsUtils.buildValueScript(
                    key = "language",
                    expression = "mojitoNative.api.getLanguage ? mojitoNative.api.getLanguage() : null"
                ), null
            )
            Log.d(
                "WebLogs",
                JsUtils.buildValueScript(
                    key = "selectedLanguage",
                    expression = "mojitoNative.api.getSelectedLanguage ? mojitoNative.api.getSelectedLanguage() : null"
                )
            )
            binding.mainWebView.evaluateJavascript(
                JsUtils.buildValueScript(
                    key = "selectedLanguage",
                    expression = "mojitoNative.api.getSelectedLanguage ? mojitoNative.api.getSelectedLanguage() : null"
                ), null
            )
            if (withDefault) {
                Log.d(
                    "WebLogs",
                    JsUtils.buildValueScript(
                        key = "defaultLanguage",
                        expression = "mojitoNative.api.getDefaultLanguage ? mojitoNative.api.getDefaultLanguage() : null"
                    )
                )
                binding.mainWebView.evaluateJavascript(
                    JsUtils.buildValueScript(
                        key = "defaultLanguage",
                        expression = "mojitoNative.api.getDefaultLanguage ? mojitoNative.api.getDefaultLanguage() : null"
                    ), null
                )
            }
        }
    }

    /**
     * A request to open while logged out queues Settings and shows login instead. When logged in,
     * settingsOpenPending lets only the first open request through, and a close request re-arms
     * it.
     */
    override fun onSettingsViewChanged(shouldOpen: Boolean) {
        if (shouldOpen && !userLoggedIn) {
            setStartupScreen(StartupScreen.Settings)
            loginPresenter.showLoginScreen()
        } else {
            if (!settingsOpenPending && shouldOpen) {
                logAnalyticsEvent(this, config, "native_open_settings")
                settingsOpenPending = true
                settingsPresenter.show(shouldOpen)
            }
            if (!shouldOpen) {
                settingsOpenPending = false
            }
        }
    }

    /**
     * Runs only for the first login state. It hides the loading screen, checks permissions and
     * queries languages including the default. A LoggedIn state marks the user and opens any
     * pending screen. Otherwise the native login appears only when the stored login key is not the
     * default.
     */
    override fun onLoginStateChanged(loginState: ApiLoginState) {
        if (!apiInitialized) {
            apiInitialized = true
            hideLoadingScreen()
            checkPermissions()
            checkCurrentLanguage(true)
            if (loginState == ApiLoginState.LoggedIn) {
                userLoggedIn = true
                openStartupScreen()
                return
            }
            if (userDataRepository.currentLoginKey() != PrefKey.DEFAULT_LOGIN_KEY.key) {
                loginPresenter.showLoginScreen()
            }
        }
    }

    /**
     * Uses handlePageOpening without stopping the current load. URLs with no external target are
     * ignored.
     */
    override fun onCustomViewMessage(data: DataMessage?) {
        val url = data?.url
        if (url != null) {
            handlePageOpening(url)
        }
    }

    fun checkPermissions() {
        permissionHandler.checkPermissions()
    }

    override fun onErrorCode(code: String) = onErrorMessage(code)

    /**
     * The change-password, change-PIN and terms codes open account validation and show no toast.
     * Every other message, the ImsError code included, ends in a short toast. For example, "X" is
     * shown as the error string followed by " - X".
     */
    override fun onErrorMessage(message: String) {
        if (message == ErrorCodeWithoutMessage.ChangePassword.rawValue) {
            settingsPresenter.showAccountValidation()
            return
        }
        if (message == ErrorCodeWithoutMessage.ChangePin.rawValue) {
            settingsPresenter.showAccountValidation()
            return
        }
        if (message == ErrorCodeWithoutMessage.TermsAndCondition.rawValue) {
            settingsPresenter.showAccountValidation()
            return
        }
        if (message == ErrorCodeWithoutMessage.ImsError.rawValue) {
            val userData = userDataRepository.current().copy(
            )
            userDataRepository.update(userData)
        }
        val errorMessage = getString(R.string.error) + " - " + message
        runOnUiThread {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every logout clears userLoggedIn, but only ManualLogout resets the picker flag and the user
     * data.
     */
    override fun onLogout(logoutReason: ApiLogoutReason) {
        userLoggedIn = false
        if (logoutReason == ApiLogoutReason.ManualLogout) {
            prefs.put(PrefKey.PICKER_SHOWN, false)
            resetUserData()
        }
    }

    fun onShowMessage(message: String) {
        loginPresenter.showMessage(message)
    }

    /**
     * Supplies this activity as the context for WebviewPermissionHandler.ContextProvider.
     */
    override val context: Context
        get() = this

    override fun onMojitoVersion(mojitoVersion: String) {
        prefs.put(PrefKey.MOJITO_VERSION, mojitoVersion)
    }

    /**
     * With a persistent session it only marks the user as logged in. Otherwise it shows the
     * biometric prompt when enabled, or opens the pending startup screen, and then passes the user
     * id to the push handler.
     */
    override fun onUserId(userId: String?) {
        userLoggedIn = true
        if (Sdk.isSessionPersistent()) {
            return
        }
        if (config.features.biometricLogin) {
            loginPresenter.showBiometricPrompt()
        } else {
            openStartupScreen()
        }
        loginPresenter.onUserLoggedIn()
        PushHandler.getInstance(this, config).setUser(userId, null)
    }

    override fun onSessionData(loginData: DataMessage?) {}

    override fun onLoginViewRequested() {}

    override fun setRememberMe(remember: Boolean) = loginPresenter.onAutoLoginChanged(remember)

    /**
     * Going offline sets the state at once and starts a 5000 ms timer. The offline screen appears
     * only if the state is still OFFLINE when the timer fires, so a reconnect within five seconds
     * skips it. Each offline event creates its own Timer, and the offline screen is requested from
     * that timer's thread.
     */
    override fun onConnectivityChanged(state: ConnectivityState) {
        when (state.isConnected) {
            true -> {
                connectionState = ConnectionState.ONLINE
                offlineMonitor.onOnline()
            }
            false -> {
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        if (connectionState == ConnectionState.OFFLINE) {
                            offlineMonitor.showOfflineScreen()
                        }
                    }
                }, 5000L)
                connectionState = ConnectionState.OFFLINE
            }
        }
    }

    override fun onLoginViewChanged(shouldOpen: Boolean) {
        if (shouldOpen) loginPresenter.showLoginFragment() else loginPresenter.hideLoginView()
    }

    /**
     * Push resume runs only once config exists, but the tracker receives the current intent on
     * every resume.
     */
    fun resumeServices() {
        if (::config.isInitialized) {
            if (config.features.pushEnabled) {
                PushHandler.getInstance(this, config).onResume(this)
            }
        }
        Sdk.tracker().onNewIntent(intent, this)
    }

    /**
     * Replays the launching intent through onNewIntent so push payloads are handled. With root
     * blocking enabled on a rooted device it stops before creating the opt-in controller, the
     * overlay controller and the observers. The OverlayController is created only from the
     * UpgradeChecker callback.
     */
    fun startServices() {
        if (::config.isInitialized) {
            onNewIntent(intent)
            checkPermissions()
            if (config.features.blockRootedDevices && rootDetector.isRooted()) {
                return
            }
            if (config.features.pushOptIn.enabled) {
                pushOptInController = PushOptInController(this, config)
            }
            UpgradeChecker(this, config, dialogHelper).check {
                overlayController = OverlayController(this, config, onUpdateRequested = {
                    inAppUpdateInProgress = true
                })
            }
            if (config.features.connectivityMonitoring) {
                connectivityObserver.register(this)
            }
            if (config.features.geolocation.enabled) {
                if (config.features.geolocation.triggerOnStart) {
                    Log.d("WebLogs", "window.geofencingHandler.trigger()")
                    binding.mainWebView.evaluateJavascript("window.geofencingHandler.trigger()", null)
                }
            }
        }
    }

    /**
     * Opens the pending screen, if any, and resets it to None so it opens only once.
     */
    fun openStartupScreen() {
        val screen = startupScreen
        if (screen != StartupScreen.None) {
            when (screen) {
                StartupScreen.Settings -> settingsPresenter.show(true)

                else -> println("Opening the app as usual")
            }
            startupScreen = StartupScreen.None
        }
    }

    /**
     * IntentUrlHandler may claim the result first. Request code 40123 returns early, leaving
     * fileChooserCallback as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (IntentUrlHandler.onActivityResult(requestCode, resultCode, intent)) return

        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 40125) {
            setForceUpgradeApkDownloaded(false)
            overlayController?.refresh()
            overlayController?.showDialog()
        }

        if (requestCode == 40123) {
            return
        }

        if (requestCode == cameraRequestCodeValue) {
            if (resultCode == RESULT_OK) {
                // A gallery or file pick returns a data URI. A camera capture usually returns
                // none, so the temporary output file is used instead. When storage permission is
                // gone, the callback is cleared first, so the later calls with ?. do nothing.
                val dataString: String? = intent?.dataString
                if (!hasStoragePermission()) {
                    clearFileCallbackIfNeeded()
                }
                if (dataString != null) {
                    val cameraUri = Uri.parse(dataString)
                    fileChooserCallback?.onReceiveValue(arrayOf(cameraUri))
                } else {
                    try {
                        val cameraUri = Uri.fromFile(cameraOutputFile)
                        fileChooserCallback?.onReceiveValue(
                            arrayOf(cameraUri)
                        )
                    } catch (e: Exception) {
                        println("Camera permission Error")
                    }
                }
            } else {
                fileChooserCallback?.onReceiveValue(null)
            }
        }

        if (requestCode == GeoLocationHandler.REQUEST_LOCATION_CALLBACK_ID) {
            locationSettingsResultFlow.emitInScope(resultCode == RESULT_OK)
        }

        if (requestCode == AppUpdateChecker.REQUEST_CODE) {
            inAppUpdateInProgress = false
            if (resultCode != RESULT_OK) {
                Log.d(logTag(this), "in-app update: something went wrong")
            }
            // the app is closed when the update is cancelled
            if (resultCode == RESULT_CANCELED) {
                finishAndRemoveTask()
                exitProcess(0)
            }
        }
        // Every result that gets this far drops the chooser callback, whatever request code it
        // carried.
        fileChooserCallback = null
    }

    /**
     * Fragments take the back press first. Then a "back_url" query parameter on the current page
     * wins over WebView history, and without any history the double-press exit applies.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.fragments.isNotEmpty()) {
            super.onBackPressed()
        } else {
            if (binding.mainWebView.canGoBack()) {
                val backUrl = binding.mainWebView.url?.let { Uri.parse(it).getQueryParameter("back_url") }
                if (backUrl != null) {
                    Log.d("WebView", "load url :$backUrl")
                    binding.mainWebView.loadUrl(backUrl)
                } else {
                    binding.mainWebView.goBack()
                }
            } else {
                handleExitBackPress()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        overlayController = null
        pushOptInController = null
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        FirebaseInAppMessaging.getInstance().removeDismissListener(this)
        FirebaseInAppMessaging.getInstance().removeImpressionListener(this)
        FirebaseInAppMessaging.getInstance().removeDisplayErrorListener(this)
        // The download receiver is unregistered only if it was registered. The push and permission
        // cleanup is skipped when config never arrived.
        downloadReceiver?.let { unregisterReceiver(it) }

        if (::config.isInitialized) {
            if (config.features.pushEnabled) {
                PushHandler.getInstance(this, config).onDestroy(this)
            }
        }
        IntentUrlHandler.detach()
        if (::config.isInitialized) {
            permissionHandler.dispose()
        }
    }

    /**
     * IntentGuard can discard the intent entirely. Only intents that carry data replace the
     * activity's intent. A push deep link the app can handle goes back through the tracker,
     * otherwise it loads in the WebView. Browser pushes containing "openExternal=casino" go to the
     * casino target.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (IntentGuard.shouldIgnore(intent)) return
        if (intent != null && intent.data != null) {
            setIntent(intent)
        }

        if (::config.isInitialized) {
            if (config.features.pushEnabled) {
                val push = PushHandler.getInstance(this, config)
                push.trackIntent(intent)
                val response = push.parseIntent(intent)
                val dataPayload = response.url
                if (response.type == PushActionType.DEEPLINK && dataPayload != null) {
                    if (Sdk.tracker().isHandledByThisApp(this, dataPayload)) {
                        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(dataPayload))
                        Sdk.tracker().onNewIntent(appIntent, this)
                    } else {
                        runOnUiThread {
                            val deepLinkUrl = PushProviders.buildDeepLinkUrl(dataPayload, push.config.features.isNative)
                            Log.d("WebView", "load url :$deepLinkUrl")
                            binding.mainWebView.loadUrl(deepLinkUrl)
                        }
                    }
                } else if (response.type == PushActionType.EXTERNAL_BROWSER && dataPayload != null) {
                    if (dataPayload.contains("openExternal=casino")) {
                        linkHandler.openCasino(dataPayload)
                    } else {
                        linkHandler.openInBrowser(dataPayload)
                    }
                }
            }
        }
    }

    /**
     * Push pause handling runs only when config exists and push is enabled.
     */
    override fun onPause() {
        super.onPause()
        if (::config.isInitialized) {
            if (config.features.pushEnabled) {
                PushHandler.getInstance(this, config).onPause(this)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // webPermissionHandler always receives the result, while permissionHandler receives it
        // only after config exists, because it reads config when it is built.
        webPermissionHandler.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
        if (::config.isInitialized) {
            permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        resumeServices()
    }

    override fun onStart() {
        super.onStart()
        startServices()
    }

    /**
     * Stops connectivity observation and cancels any geolocation check in progress while the app
     * is in the background. startServices registers the observer again.
     */
    override fun onStop() {
        super.onStop()
        if (::config.isInitialized) {
            if (config.features.connectivityMonitoring) {
                connectivityObserver.unregister(this)
            }
            if (config.features.geolocation.enabled) {
                geoLocationManager.cancelIfInProgress(CancelReason.APP_ENTER_BACKGROUND)
            }
        }
    }

    override fun displayErrorEncountered(
        inAppMessage: InAppMessage,
        error: FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason
    ) {
        println("Firebase In-App Message now displaying an error message")
    }

    override fun impressionDetected(inAppMessage: InAppMessage) {
        println("Firebase In-App Message now displaying message")
    }

    override fun messageClicked(
        inAppMessage: InAppMessage,
        action: Action
    ) {
        println("Firebase In-App Message was clicked")
        val data = inAppMessage.data ?: return
        val url = data["url"] ?: return
        if (!isValidUrl(url)) return
        val deepLinkUri = Uri.parse(url)

        val linkOpeningType = linkHandler.getOpenTarget(deepLinkUri)
        val linkToOpen = deepLinkUri.toString()

        when (linkOpeningType) {
            OpenTarget.BROWSER -> {
                runOnUiThread {
                    binding.mainWebView.stopLoading()
                    linkHandler.openInBrowser(linkToOpen)
                }
            }
            OpenTarget.SECONDARY_WEB_VIEW -> {
                runOnUiThread {
                    binding.mainWebView.stopLoading()
                    val title = Uri.parse(linkToOpen).getQueryParameter("title")
                    openSecondaryWebView(title ?: "", linkToOpen)
                }
            }
            OpenTarget.CASINO -> {
                runOnUiThread {
                    binding.mainWebView.stopLoading()
                    linkHandler.openCasino(linkToOpen)
                }
            }
            else -> {
                var finalUrl = linkToOpen
                if (linkToOpen.lastOrNull().toString() == "/") {
                    finalUrl = finalUrl.dropLast(1)
                }

                val isNative = config.features.isNative

                if (!isNative && !finalUrl.contains("additionalContext=native")) {
                    val stringList = finalUrl.split("#")
                    val additionalUrl =
                        if (linkToOpen.contains('?')) "&additionalContext=native" else "?additionalContext=native"
                    val additionalUrlPosition = stringList.first().lastIndex + 1
                    finalUrl =
                        StringBuilder(finalUrl).insert(
                            additionalUrlPosition,
                            additionalUrl
                        ).toString()
                } else if (isNative) {
                    if (!UrlParamBuilder.hasRequiredParams(linkToOpen)) {
                        finalUrl = UrlParamBuilder.appendRequiredParams(linkToOpen).toString()
                    }
                }

                val urlToLoad = finalUrl
                runOnUiThread {
                    Log.d("WebView", "load url :$urlToLoad")
                    binding.mainWebView.loadUrl(urlToLoad)
                }
            }
        }
    }

    override fun messageDismissed(inAppMessage: InAppMessage) {
        println("Firebase In-App Message was dismissed")
    }
}

/**
 * Drops every pair whose value is null. With duplicate keys, toMap keeps the last value. For
 * example, USER_ID to a value and AMOUNT to null give a map holding only USER_ID.
 */
private fun paramsOf(vararg params: Pair<EventParam, ParamValue?>): Map<EventParam, ParamValue> =
    params.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
