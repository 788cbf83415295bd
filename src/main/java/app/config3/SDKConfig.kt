/*
 * Holds settings for three SDK sections, EzPush, XtremePush and AppsFlyer, mapped from JSON keys
 * by Gson's SerializedName. Every field has a default, so a no-argument instance holds empty
 * strings and a zero imsId.
 */
package app.config3

import com.google.gson.annotations.SerializedName

data class SDKConfig(
    @SerializedName("EzPush") val ezPush: EzPush = EzPush(),
    @SerializedName("XtremePush") val xtremePush: XtremePush = XtremePush(),
    @SerializedName("AppsFlyer") val appsFlyer: AppsFlyer = AppsFlyer(),
) {
    data class EzPush(
        @SerializedName("integrationType") val integrationType: String = "",
        @SerializedName("key") val key: String = "",
        @SerializedName("url") val url: String = "",
        @SerializedName("imsId") val imsId: Int = 0,
        @SerializedName("imsApplication") val imsApplication: String = "",
    )

    /**
     * The JSON key senderID maps to the property senderId.
     */
    data class XtremePush(
        @SerializedName("key") val key: String = "",
        @SerializedName("senderID") val senderId: String = "",
        @SerializedName("imsApplication") val imsApplication: String = "",
        @SerializedName("serverUrl") val serverUrl: String = "",
    )

    /**
     * The JSON key appID maps to appId, which is private, so code outside this class cannot read
     * it.
     */
    data class AppsFlyer(
        @SerializedName("key") val key: String = "",
        @SerializedName("appID") private val appId: String = "",
        @SerializedName("brandedDomain") val brandedDomain: String = "",
    )
}

/** The name Config and the analytics provider use for this class. */
typealias SdkConfig = SDKConfig
