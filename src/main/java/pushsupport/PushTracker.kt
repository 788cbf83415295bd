/*
 * Stores the tracking key and device id, then injects a push registration script carrying the FCM
 * token into each web view that is attached.
 */
package pushsupport

import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessaging
import com.zennetix.sportsdk.CommandParser

/**
 * Registers the device's XtremePush push registration with the web page, under the page's
 * application key (XtremePush imsApplication), as EzPush does for its IMS integration.
 */
object PushTracker {
    /**
     * Empty until register is called; attachWebView checks it before doing anything.
     */
    private var trackingKey = ""
    private var deviceId = ""

    fun register(trackingKey: String, deviceId: String) {
        this.trackingKey = trackingKey
        this.deviceId = deviceId
    }

    /**
     * Affects only web views attached afterwards.
     */
    fun updateDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    /** Nothing is injected before register, or when the token lookup fails. */
    fun attachWebView(webView: WebView) {
        if (trackingKey.isEmpty()) return
        // The token lookup is async; its listener runs on the main thread, where
        // evaluateJavascript must be called.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token != null) {
                webView.evaluateJavascript(
                    CommandParser.JsBridge.pushRegistrationScript(trackingKey, deviceId, token, "android"),
                    null
                )
            }
        }
    }
}
