package app.analytics

import android.content.Intent
import android.webkit.WebView
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import webview.PaymentMethods

class BancontactUrlHandler : PaymentMethods(){
    /**
     * Either fragment anywhere in the URL counts as success.
     */
    override val successPatterns = listOf(
        "status=success",
        "gwStatus=success"
    )

    override fun handleRequest(
        requestString: String, activity: FragmentActivity, view: WebView?
    ): Boolean {
        // Condition to check if the URL is a Bancontact app link
        if (requestString.startsWith("bepgenapp://")) {
            val uri = requestString.toUri()

            // Intent to open the link in an app that handles it
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // startActivity throws when no installed app handles the scheme. That case falls
            // through to the store listing.
            try {
                view?.context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()

            // If the link cannot be opened, open the Bancontact page in the Google store
                val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
                    data =
                        "https://play.google.com/store/apps/details?id=mobi.inthepocket.bcmc.bancontact".toUri()
                    setPackage("com.android.vending")  // Direct to the Google Play Store app
                }
                // With a null view nothing is launched, yet the URL still counts as handled.
                view?.context?.startActivity(playStoreIntent)
            }

            // true means the URL was consumed. Any other scheme returns false.
            return true
        }
        return false
    }

}
