/*
 * Sets up AppsFlyer and Firebase Analytics once, then forwards app events to both. The two maps
 * are the only translation between internal enums and external event and parameter names, and the
 * resolve methods read them backwards. onInit must run before onEvent: until it does, onEvent
 * drops every event, and it keeps dropping any event whose type has no external name.
 */
package app.analytics

import android.app.Application
import android.os.Bundle
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.zennetix.sportsdk.Sdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.config3.SdkConfig
import deeplink.AnalyticsEventType
import deeplink.DeepLinkHandler
import deeplink.ParamName
import deeplink.TypedParams
import deeplink.flattenParams
import utils.AppInfo
import utils.Tags

object AnalyticsTracker : DeepLinkHandler() {
    /**
     * Stays null until onInit. It is assigned after firebaseAnalytics, so once it is non-null the
     * lateinit field is also ready.
     */
    private var application: Application? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun getInstance(): AnalyticsTracker = this

    private val eventNames = mapOf(
        AnalyticsEventType.REGISTRATION_SUCCESS to "RegistrationCompletedNATIVE",
        AnalyticsEventType.FIRST_DEPOSIT_SUCCESS to "first_time_deposit",
        AnalyticsEventType.DEPOSIT_SUCCESS to "deposit"
    )

    private val paramNames = mapOf(
        ParamName.CURRENCY to "currency",
        ParamName.AMOUNT to "deposit_amount",
        ParamName.USER_NAME to "userName"
    )

    /**
     * Reverse lookup by linear scan: "deposit" gives DEPOSIT_SUCCESS, while null or an unknown
     * name gives null.
     */
    override fun resolveType(type: String?): AnalyticsEventType? {
        return eventNames.entries.firstOrNull { it.value == type }?.key
    }

    override fun resolveTarget(target: String?): ParamName? {
        return paramNames.entries.firstOrNull { it.value == target }?.key
    }

    private fun eventName(event: TypedParams): String? {
        return eventNames[event.type]
    }

    override fun onInit(application: Application) {
        super.onInit(application)
        firebaseAnalytics = Firebase.analytics
        this.application = application
        AppsFlyerLib.getInstance().init(
            sdkConfig.appsFlyer.key, NoopConversionListener(), application
        )

        // An empty branded domain means no custom OneLink domain is set.
        if (sdkConfig.appsFlyer.brandedDomain.isNotEmpty()) {
            AppsFlyerLib.getInstance().setOneLinkCustomDomain(sdkConfig.appsFlyer.brandedDomain)
        }

        AppsFlyerLib.getInstance().setAndroidIdData(AppInfo.androidIdData(application))
        AppsFlyerLib.getInstance().subscribeForDeepLink(this::onDeepLinkResult)
        AppsFlyerLib.getInstance().start(application)
        AppsFlyerLib.getInstance().setDebugLog(Sdk.sdkParams.debugLog)
    }

    class NoopConversionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {}

        override fun onConversionDataFail(error: String?) {}

        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {}

        override fun onAttributionFailure(error: String?) {}
    }

    override fun onEvent(event: TypedParams) {
        super.onEvent(event)

        val application = application ?: return
        // Only the three mapped event types get past this line.
        val eventName = eventName(event) ?: return

        event.params[ParamName.USER_ID]?.let {
            firebaseAnalytics.setUserId(it.toString())
        }

        event.params[ParamName.USER_NAME]?.let {
            firebaseAnalytics.setUserProperty(ParamName.USER_NAME.name, it.toString())
        }

        // Firebase gets the event name with an empty bundle, so amounts and currency reach only
        // AppsFlyer.
        firebaseAnalytics.logEvent(
            eventName,
            Bundle()
        )

        // The AppsFlyer values are built from the event's params, with paramNames supplying the
        // external keys.
        val eventValues = event.flattenParams(paramNames)

        Log.d(Tags.tag(this), "$eventName -> $eventValues")
        AppsFlyerLib.getInstance().logEvent(application, eventName, eventValues)
    }

    /**
     * Throws if Sdk.config is still null, so onInit needs the config loaded first.
     */
    val sdkConfig: SdkConfig
        get() = Sdk.config!!.sdk
}
