/*
 * Maps the app's feature switches from JSON through Gson, with nested groups for push opt-in
 * timing and VelveTec settings. Every parameter has a default, so Kotlin provides a no-argument
 * constructor and Gson keeps those defaults for any key missing from the JSON. As a result, an
 * absent switch stays false, absent numbers stay 0, and absent nested blocks become their own
 * all-default instances.
 */
package app.config3

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, two parsed configurations compare by value and can be changed with copy. The
 * JSON key in each SerializedName is what parsing relies on, so a property can be renamed freely,
 * but editing a key string breaks reading existing JSON. Note that "pushOptIn" fills the property
 * optIn.
 */
data class Features(
    @SerializedName("registration") val registration: Boolean = false,
    @SerializedName("lostPassword") val lostPassword: Boolean = false,
    @SerializedName("keepMeLoggedIn") val keepMeLoggedIn: Boolean = false,
    @SerializedName("loginOptionPicker") val loginOptionPicker: Boolean = false,
    @SerializedName("pinLogin") val pinLogin: Boolean = false,
    @SerializedName("biometricsLogin") val biometricsLogin: Boolean = false,
    @SerializedName("patternLockLogin") val patternLockLogin: Boolean = false,
    @SerializedName("validateLogin") val validateLogin: Boolean = false,
    @SerializedName("rootChecker") val rootChecker: Boolean = false,
    @SerializedName("emulatorChecker") val emulatorChecker: Boolean = false,
    @SerializedName("blockScreenshot") val blockScreenshot: Boolean = false,
    @SerializedName("useHtcmd") val useHtcmd: Boolean = false,
    @SerializedName("firebaseAnalytics") val firebaseAnalytics: Boolean = false,
    @SerializedName("fetchJsonForExternalLinks") val fetchJsonForExternalLinks: Boolean = false,
    @SerializedName("externalLinksConfiguredByDbx") val externalLinksConfiguredByDbx: Boolean = false,
    @SerializedName("pushNotification") val pushNotification: Boolean = false,
    @SerializedName("connectivityMonitoring") val connectivityMonitoring: Boolean = false,
    @SerializedName("refreshControl") val refreshControl: Boolean = false,
    @SerializedName("shortcutItems") val shortcutItems: Boolean = false,
    @SerializedName("trackingTransparency") val trackingTransparency: Boolean = false,
    @SerializedName("landingPage") val landingPage: Boolean = false,
    @SerializedName("nuvei") val nuvei: Boolean = false,
    @SerializedName("performanceTimeMetrics") val performanceTimeMetrics: Boolean = false,
    @SerializedName("reloginAfterBackgroundLogout") val reloginAfterBackgroundLogout: Boolean = false,
    @SerializedName("pushOptIn") val optIn: OptIn = OptIn(),
    @SerializedName("keepMeLoggedInDelay") val keepMeLoggedInDelay: Long = 0,
    @SerializedName("velveTec") val velveTec: VelveTec = VelveTec(),
    @SerializedName("closePopupsOnTermination") val closePopupsOnTermination: Boolean = false,
    @SerializedName("languageSyncEnabled") val languageSyncEnabled: Boolean = false
) {
    // Push opt-in settings read from the "pushOptIn" block; all four values default to 0 when the
    // block or a key is missing.
    data class OptIn(
        @SerializedName("enabled") val enabled: Boolean = false,
        @SerializedName("offset") val offset: Int = 0,
        @SerializedName("interval") val interval: Int = 0,
        @SerializedName("showTimes") val showTimes: Int = 0
    )

    // Both flags default to false; a missing "velveTec" block leaves both off.
    data class VelveTec(
        @SerializedName("enabled") val enabled: Boolean = false,
        @SerializedName("geofencingTriggerOnForeground") val geofencingTriggerOnForeground: Boolean = false,
    )
}
