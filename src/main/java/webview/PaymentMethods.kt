/*
 * The defaults match nothing: there are no success patterns, the status filters mirror
 * successPatterns, and handleRequest returns false for every request; overriding successPatterns
 * alone also changes getStatusFilters.
 */
package webview

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

/**
 * Payment URL rules of the embedding app: URLs that count as a finished payment and URLs the app
 * opens itself (Sdk.paymentMethods).
 */
open class PaymentMethods {
    open val successPatterns: List<String> = emptyList()

    open fun getStatusFilters(): List<String> = successPatterns

    open fun handleRequest(requestString: String, activity: FragmentActivity, view: WebView?): Boolean = false
}
