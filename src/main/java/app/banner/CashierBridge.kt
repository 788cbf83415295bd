package app.banner

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.zennetix.sportsdk.Sdk
import com.nuvei.cashier.CashierHelper

/**
 * Forwards WebView and payment callbacks to the Nuvei cashier when the feature is enabled.
 */
internal object CashierBridge {

    /**
     * Read once when the object is first initialized, so later config changes do not switch the
     * bridge on or off.
     */
    private val enabled: Boolean = Sdk.instance.config?.features?.nuvei == true

    /**
     * Connects the cashier to the [webView]. A no-op when the feature is disabled.
     */
    fun connect(webView: WebView, activity: Activity) {
        if (!enabled) return
        CashierHelper.connect(webView, activity)
    }

    /** Disconnects the cashier. */
    fun disconnect() {
        if (!enabled) return
        CashierHelper.disconnect()
    }

    /** Forwards an activity result to the cashier. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        if (enabled)
            /**
             * When disabled this returns false, so callers treat the result as not handled by the
             * cashier.
             */
            CashierHelper.handleActivityResult(requestCode, resultCode, data)
        else
            false

    /** Lets the cashier handle the given URL. */
    fun handleUrl(uri: Uri?, activity: Activity): Boolean =
        if (enabled) CashierHelper.handleURL(uri, activity) else false

    /** True when the Nuvei feature is enabled in the config. */
    fun isEnabled(): Boolean = enabled
}
