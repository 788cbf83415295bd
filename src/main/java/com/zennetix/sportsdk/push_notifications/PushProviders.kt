/*
 * Turns an incoming push Intent into a deep-link decision and a push id, with one subclass per
 * push service. Callers pick a PushProviders subclass and call getDeepLink and getPushId on it.
 * EzPush reads flat "url", "deeplink" and "nid" extras, while XtremePush parses JSON out of extras
 * into XtremePushMessage. OtherLevels and NoProvider always answer NONE and null. Both
 * link-producing paths in EzPush pass through the shared buildDeepLink helper, which appends query
 * parameters depending on usingHtcmd.
 */
package com.zennetix.sportsdk.push_notifications

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import app.util.LinkUtils
import deeplink.DeepLinkResult
import deeplink.DeepLinkType
import app.banner.UrlParamSource

/**
 * Sealed class for different Push Providers Entities.
 */
sealed class PushProviders {

    /**
     * Gson-mapped model whose property names differ from the JSON keys through SerializedName; it
     * never yields a deep link or push id, whatever the intent holds.
     */
    @Keep
    data class OtherLevels (
        @SerializedName("payload")
        val message: String = "",
        val title: String = "",
        @SerializedName("big_picture")
        val image: String = ""
    ) : PushProviders() {
        /**
         * Other levels doesn't use deep links or pushId
         */
        override fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String) = DeepLinkResult(DeepLinkType.NONE, null)

        override fun getPushId(intent: Intent?): String? = null
    }

    /**
     * Gson-mapped model, but its overrides read straight from the intent extras rather than from
     * these fields.
     */
    @Keep
    data class EzPush (
        @SerializedName("android_custom_icon")
        val notificationIcon: String = "",
        val applicationId: String = "",
        val nid: String = "",
        @SerializedName("android_led")
        val androidLEDColor: String = "",
        @SerializedName("url")
        val redirectUrl: String = "",
        val deeplink: String = "",
        @SerializedName("android_header")
        val title: String = "",
        val message: String = "",
        @SerializedName("android_force_vibration")
        val forceVibrate: Boolean = false,
        @SerializedName("pop_up_type")
        val popupType: Int = -1
    ) : PushProviders() {

        override fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String): DeepLinkResult {
            // Both extras are read before they are removed, and afterwards they are gone from the
            // intent, so a second call on the same intent returns NONE.
            val externalOrWebDeepLink = intent?.extras?.getString("url")
            val appDeepLink = intent?.extras?.getString("deeplink")
            intent?.removeExtra("url")
            intent?.removeExtra("deeplink")

            // url takes priority over deeplink. Use url first, then deeplink if the first is null
            if (externalOrWebDeepLink != null) {
                return if (!externalOrWebDeepLink.contains("openExternal=")) {
                    val deepLink = buildDeepLink(externalOrWebDeepLink, usingHtcmd)
                    DeepLinkResult(DeepLinkType.DEEPLINK, deepLink)
                } else {
                    DeepLinkResult(DeepLinkType.EXTERNAL_BROWSER, externalOrWebDeepLink)
                }
            } else if (appDeepLink != null) {
                // Unlike url, the deeplink extra is used only if LinkUtils.isValid accepts it.
                return if (LinkUtils.isValid(appDeepLink)) {
                    val deepLink = buildDeepLink(appDeepLink, usingHtcmd)
                    DeepLinkResult(DeepLinkType.DEEPLINK, deepLink)
                } else {
                    DeepLinkResult(DeepLinkType.NONE, null)
                }
            }
            return DeepLinkResult(DeepLinkType.NONE, null)
        }

        /**
         * Reads nid without removing it, so it gives the same answer before or after getDeepLink.
         */
        override fun getPushId(intent: Intent?): String? = intent?.extras?.getString("nid")
    }

    @Keep
    data class XtremePush (
        val message: XtremePushMessage = XtremePushMessage()
    ) : PushProviders() {
        /**
         * Scans every extra in keySet order and returns the first whose text parses as an
         * XtremePushMessage with a valid deeplink. The link is returned as parsed, without
         * buildDeepLink, so usingHtcmd and baseUrl have no effect here.
         */
        override fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String): DeepLinkResult {
            intent?.extras?.let { extras ->
                extras.keySet()?.forEach { key ->
                    if (intent.extras?.get(key) != null) {
                        handleDeepLinkMessage(intent.extras?.get(key).toString())?.let {
                            return@getDeepLink DeepLinkResult(DeepLinkType.DEEPLINK, it)
                        }
                    }
                }
            }
            return DeepLinkResult(DeepLinkType.NONE, null)
        }

        /**
         * Parses the JSON message and returns its deep link if it is a valid one
         */
        private fun handleDeepLinkMessage(message: String): String? {

            val data = XtremePushParser.parseMessage(message)
            if (data != null) {
                Log.d("Push DeepLink", "Message: $data")
                // A null or invalid deeplink yields null, which lets the caller's loop move on to
                // the next extra.
                data.deepLink?.takeIf { LinkUtils.isValid(it) }?.also {
                    return it
                }
            }
            return null
        }

        /**
         * Only the "message" extra counts, and its id is returned only when xpush equals exactly
         * "yes".
         */
        override fun getPushId(intent: Intent?): String? {
            intent?.extras?.get("message")?.let { message ->
                val data = XtremePushParser.parseMessage(message.toString())
                if (data != null && data.isXtremePush == "yes") {
                    return data.id
                }
            }
            return null
        }

        companion object XtremePushParser {
            fun parseMessage(message: String): XtremePushMessage? {
                // Only JsonSyntaxException is caught; it is logged and turned into null, so
                // callers treat malformed JSON as no message.
                return try {
                    Gson().fromJson(message, XtremePushMessage::class.java)
                } catch (e: JsonSyntaxException) {
                    Log.e("HANDLE DEEP LINK", "Json Deep link Error: ${e.localizedMessage}")
                    null
                }
            }
        }
    }

    /**
     * JSON shape of the message body; missing string keys default to "", while deeplink, id and
     * xpush default to null.
     */
    @Keep
    data class XtremePushMessage (
        @SerializedName("alert")
        val message: String = "",
        val title: String = "",
        @SerializedName("picture")
        val image: String = "",
        @SerializedName("deeplink")
        val deepLink: String? = null,
        val id: String? = null,
        @SerializedName("xpush")
        val isXtremePush: String? = null
    )

    /**
     * Fallback when no provider matches; it always returns NONE and null.
     */
    @Keep
    data class NoProvider (
        val message: String = "No Push Provider"
    ): PushProviders() {
        override fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String) = DeepLinkResult(DeepLinkType.NONE, null)

        override fun getPushId(intent: Intent?): String? = null
    }

    abstract fun getDeepLink(intent: Intent?, usingHtcmd: Boolean, baseUrl: String): DeepLinkResult
    abstract fun getPushId(intent: Intent?): String?

    /**
     * Builds deep links. When HTCMD is used, the standard context params are appended; otherwise the link is
     * marked as native.
     */
    companion object DeepLinkHelper {

        // Parses the link and keeps its existing query. It then appends either every entry from
        // UrlParamSource.contextParams() or the single additionalContext=native pair. Appending
        // adds to any existing parameters of the same name instead of replacing them.
        fun buildDeepLink(deeplink: String, usingHtcmd: Boolean): String {
            val  uri = Uri.parse(deeplink).buildUpon()

            if (usingHtcmd) {
                // Add html cmd used for standard context params
                UrlParamSource.contextParams().forEach {
                    uri.appendQueryParameter(it.key, it.value)
                }
            } else {
                uri.appendQueryParameter("additionalContext", "native")
            }
            return uri.build().toString()
        }
    }
}
