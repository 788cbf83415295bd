/*
 * Holds process-wide SDK state in one singleton. SdkBuilder gathers params and providers, and
 * build() copies them into the singleton, putting in defaults for any analytics, payment or push
 * provider it was not given. start() then stores the Config, initializes analytics and picks a
 * first-launch or launch event from a stored counter. It also sets up push handling and a second
 * launch counter when the config enables them. build() must run before start(), because start()
 * reads the lateinit analyticsProvider.
 */
package com.zennetix.sportsdk

import android.app.Activity
import android.app.Application
import com.zennetix.sportsdk.push_notifications.PushHandler
import com.zennetix.sportsdk.push_notifications.PushHooks
import app.config3.Config
import deeplink.AnalyticsEventType
import deeplink.DeepLinkHandler
import deeplink.TypedParams
import integration.SportsKitIntegration
import app.config2.ConfigSource
import scripts.ScriptProvider
import webview.CustomerViewHandler
import webview.PaymentMethods
import app.prefs.PrefKey
import app.taldenix.LaunchCounter

object Sdk {
    /**
     * Every field has a default: empty strings, isDebug true, checkUpdate false and a fixed file
     * provider authority. An SdkParams built with no arguments therefore reports debug on and
     * matches no flavor.
     */
    data class SdkParams(
        val envType: String = "",
        val brandSuffix: String = "",
        val jurisdiction: String = "",
        val flavor: String = "",
        val versionName: String = "",
        val versionCode: String = "",
        val applicationId: String = "",
        val isDebug: Boolean = true,
        val registerUriSuffix: String = "",
        val brand: String = "",
        val deviceId: String = "",
        val clientId: String = "",
        val checkUpdate: Boolean = false,
        val fileProviderAuthority: String = "com.zennetix.core_wrapper.fileprovider",
        val notificationChannelDescription: String = ""
    ) {
        /**
         * Each getter here returns an existing field under another name; the four debug-related
         * names all read isDebug.
         */
        val environment: String get() = envType
        val debugLog: Boolean get() = isDebug
        val debugLogsEnabled: Boolean get() = isDebug
        val isLoggingEnabled: Boolean get() = isDebug
        fun isDebuggable(): Boolean = isDebug
        val packageName: String get() = applicationId
        val appName: String get() = brand
        val analyticsProvider: String get() = brandSuffix
        val token: String get() = clientId
    }

    val instance: Sdk
        @JvmName("instance") get() = this
    fun getInstance(): Sdk = this
    fun config(): Config? = config
    fun settings(): SdkParams = sdkParams
    /**
     * tracker() and registry() both return the lateinit analyticsProvider, so calling either
     * before SdkBuilder.build() throws UninitializedPropertyAccessException.
     */
    fun tracker(): DeepLinkHandler = analyticsProvider
    fun registry(): DeepLinkHandler = analyticsProvider
    fun configSource(): ConfigSource? = integration?.configSource
    /**
     * Returns customerViewHandler typed as ScriptProvider; it is null unless a handler was passed
     * to the builder.
     */
    fun scriptProvider(): ScriptProvider? = customerViewHandler
    val version: String get() = sdkParams.versionName
    val buildInfo: SdkParams get() = sdkParams
    /**
     * Reads customString.title, unlike SdkParams.appName, which reads brand.
     */
    val appName: String get() = customString.title

    /**
     * The three lateinit providers below are assigned only in applyParams, so reading them before
     * build() throws.
     */
    lateinit var pushProvider: PushHooks
        private set
    lateinit var analyticsProvider: DeepLinkHandler
        private set
    lateinit var paymentMethods: PaymentMethods
        private set
    var customerViewHandler: CustomerViewHandler? = null
        private set
    var customString: CustomString = CustomString()
        private set
    var sdkParams: SdkParams = SdkParams()
        private set
    var config: Config? = null
        private set
    var integration: SportsKitIntegration? = null
        private set
    /**
     * Called by onActivity; build() replaces it with the builder's handler, which also starts as a
     * no-op.
     */
    private var activityHandler: (Activity) -> Unit = {}

    val isEnabled: Boolean
        get() = enabled

    private var enabled: Boolean = false
    private var launchCounter: LaunchCounter? = null

    /**
     * Overwrites every piece of SDK state at once. A second build() therefore replaces earlier
     * values, and any provider left out that time falls back to its default again.
     */
    private fun applyParams(sdkParams: SdkParams, analyticsProvider: DeepLinkHandler?,
                            paymentMethods: PaymentMethods?, pushProvider: PushHooks?,
                            customerViewHandler: CustomerViewHandler?, customString: CustomString,
                            integration: SportsKitIntegration?, activityHandler: (Activity) -> Unit) {
        Sdk.sdkParams = sdkParams
        // A null argument means the builder never received that provider, so a do-nothing default
        // is used instead.
        Sdk.analyticsProvider = analyticsProvider ?: DefaultAnalyticsProvider()
        Sdk.paymentMethods = paymentMethods ?: DefaultPaymentMethods()
        Sdk.pushProvider = pushProvider ?: PushHooks()
        Sdk.customerViewHandler = customerViewHandler
        Sdk.customString = customString
        Sdk.integration = integration
        Sdk.activityHandler = activityHandler
    }

    /**
     * Needs build() first, since analyticsProvider is used right away.
     */
    fun start(config: Config, application: Application) {
        Sdk.config = config

        analyticsProvider.onInit(application)

        // After the increment, isCount(1) selects FIRST_APP_LAUNCH; any other count, such as 2 on
        // a later start, selects APP_LAUNCH.
        val counter = LaunchCounter(application, PrefKey.FIRST_LAUNCH)
        counter.increment()
        if (counter.isCount(1)) {
            analyticsProvider.onEvent(TypedParams(AnalyticsEventType.FIRST_APP_LAUNCH, emptyMap()))
        } else {
            analyticsProvider.onEvent(TypedParams(AnalyticsEventType.APP_LAUNCH, emptyMap()))
        }

        if (config.features.pushNotification) {
            // getOrCreate is called for both steps, and init must run before onAppCreated.
            PushHandler.getOrCreate(application, config).init(application)
            PushHandler.getOrCreate(application, config).onAppCreated(application)
        }

        // This counter uses its own key, LAUNCH_COUNT, and is kept in the field only when taldeNix
        // is enabled; otherwise launchCounter stays null.
        if (config.taldeNix.enabled) {
            val launchCounter = LaunchCounter(application, PrefKey.LAUNCH_COUNT)
            Sdk.launchCounter = launchCounter
            launchCounter.increment()
        }
    }

    /**
     * Flavor flags compare exact, case-sensitive strings, so the default empty flavor makes every
     * flag false.
     */
    val isPlatformOneFlavor: Boolean
        get() = sdkParams.flavor == "playtechOne"

    val isGoldFlavor: Boolean
        get() = sdkParams.flavor == "goldRush"

    val isCasinoFlavor: Boolean
        get() = sdkParams.flavor == "hollandCasino"

    val isBettingFlavor: Boolean
        get() = sdkParams.flavor == "magicBetting"

    val isLotteryFlavor: Boolean
        get() = sdkParams.flavor == "opap"

    /**
     * Each function below returns one of the flavor flags under a feature-oriented name; callers
     * that branch on a feature read the flavor this way.
     */
    fun isOpap(): Boolean = isLotteryFlavor
    fun isSecurityFeatureEnforced(): Boolean = isLotteryFlavor
    val isPickerAfterLoginEnabled: Boolean get() = isLotteryFlavor
    fun isAlternateFlavor(): Boolean = isGoldFlavor
    fun isAlternateLayout(): Boolean = isGoldFlavor
    fun usesTokenLogin(): Boolean = isPlatformOneFlavor
    fun sendsSessionData(): Boolean = isPlatformOneFlavor
    fun isRememberMeEnabled(): Boolean = isPlatformOneFlavor
    fun isSessionPersistent(): Boolean = isPlatformOneFlavor
    fun opensSupportExternally(): Boolean = isCasinoFlavor
    /**
     * True when no integration was passed to the builder.
     */
    fun isStandalone(): Boolean = integration == null

    /**
     * Ends the session as the main screen's logout does: cookies cleared, start page reloaded, user data reset.
     */
    fun signOut(activity: Activity) = (activity as? MainWebViewActivity)?.logoutAndShowPicker()

    /**
     * Holds values until build(); nothing reaches Sdk before then.
     */
    class SdkBuilder {
        private var sdkParams: SdkParams? = null
        private var analyticsProvider: DeepLinkHandler? = null
        private var paymentMethods: PaymentMethods? = null
        private var pushProvider: PushHooks? = null
        private var customerViewHandler: CustomerViewHandler? = null
        // customString is never null, so applyParams needs no fallback for it, unlike the
        // providers.
        private var customString: CustomString = CustomString()
        private var integration: SportsKitIntegration? = null
        private var activityHandler: (Activity) -> Unit = {}

        fun setSdkParams(sdkParams: SdkParams): SdkBuilder {
            this.sdkParams = sdkParams
            return this
        }

        fun setAnalyticsProvider(analyticsProvider: DeepLinkHandler): SdkBuilder {
            this.analyticsProvider = analyticsProvider
            return this
        }

        fun setPaymentMethods(paymentMethods: PaymentMethods): SdkBuilder {
            this.paymentMethods = paymentMethods
            return this
        }

        fun setPushProvider(pushProvider: PushHooks): SdkBuilder {
            this.pushProvider = pushProvider
            return this
        }

        fun setCustomerViewHandler(customerViewHandler: CustomerViewHandler): SdkBuilder {
            this.customerViewHandler = customerViewHandler
            return this
        }

        fun setIntegration(integration: SportsKitIntegration): SdkBuilder {
            this.integration = integration
            return this
        }

        fun setCustomString(customString: CustomString): SdkBuilder {
            this.customString = customString
            return this
        }

        // Throws IllegalStateException when setSdkParams was never called; after that check the
        // let block always runs.
        fun build() {
            sdkParams ?: throw IllegalStateException("SdkParams must be initialized")
            sdkParams?.let {
                applyParams(it, analyticsProvider, paymentMethods, pushProvider, customerViewHandler, customString, integration, activityHandler)
            }
        }
    }

    /**
     * Adds nothing to DeepLinkHandler; it is used only when no analytics provider is set.
     */
    class DefaultAnalyticsProvider : DeepLinkHandler()

    class DefaultPaymentMethods : PaymentMethods() {
        /**
         * The default filter list has exactly one entry, "status=success".
         */
        private val statusFilters: List<String> = listOf("status=success")

        override fun getStatusFilters(): List<String> = statusFilters
    }

    /**
     * All three texts default to empty, so Sdk.appName is "" unless a CustomString is set.
     */
    data class CustomString(
        val title: String = "",
        val loginTitle: String = "",
        val logoText: String = ""
    )

    /**
     * Forwards to the handler stored by build(); before build() it does nothing.
     */
    fun onActivity(activity: Activity) {
        activityHandler(activity)
    }
}
