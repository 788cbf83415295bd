/*
 * Runs MainWebViewActivity end to end under Robolectric after Sdk.start with a config whose
 * features block each test sets, checking what reaches the web view, the activity and the system.
 * Commands are injected as the page would send them: htcmd and other URLs through the web view
 * client's shouldOverrideUrlLoading, and messages through the JavaScript interfaces the activity
 * registered on the web view. idle() advances the main looper by a given time so delayed steps
 * such as hiding the splash or the banner run; work posted from other threads needs real sleeps
 * before idling.
 */
package com.zennetix.sportsdk

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import app.config3.Config
import app.flow.emitInScope
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.JsBridge
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.gson.Gson
import download.DownloaderBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class MainWebViewActivityTest {
    private val site = "https://sports.example.test"

    @Before
    fun platform() {
        val app = RuntimeEnvironment.getApplication()
        installDeviceServices(app)
    }

    /** Starts the SDK with the given config (as StateListener does) and launches the main screen. */
    private fun launch(features: String = "{}"): MainWebViewActivity {
        // basicStyles sets black to the colour the offline banner test expects as its background.
        val json = """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},"features":$features,
            "basicStyles":{"colors":{"black":"#FF102030"}}}"""
        Sdk.start(Gson().fromJson(json, Config::class.java), RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
    }

    private val MainWebViewActivity.webView: WebView get() = binding.mainWebView

    /**
     * Returns whether the client took over the URL; true means the web view does not load it
     * itself.
     */
    private fun MainWebViewActivity.htcmd(url: String) =
        webView.webViewClient.shouldOverrideUrlLoading(webView, url)

    /**
     * With the default 0 only tasks already due run.
     */
    private fun idle(millis: Long = 0) =
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    @Test
    fun launchLoadsLaunchUrlWithNativeParamsAndCookieScript() {
        // The launch URL is not loaded directly: a page is loaded as data with a base URL that
        // adds additionalContext=native and the home route, and the data holds a cookie
        // acknowledgement script.
        val activity = launch("""{"blockScreenshot":true}""")
        val load = shadowOf(activity.webView).lastLoadDataWithBaseURL
        assertEquals("$site/?additionalContext=native#/home", load.baseUrl)
        assertTrue(load.data.contains("cookie_acknowledge"))
        // blockScreenshot sets FLAG_SECURE on the window.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun rootedDeviceGetsTheBlockDialogInsteadOfThePage() {
        val tags = Build.TAGS
        // Build.TAGS test-keys makes the root checker treat the device as rooted; the old value is
        // restored in finally so later tests see the real one.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        try {
            val activity = launch("""{"rootChecker":true}""")
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
            // The block dialog is showing and nothing was loaded into the web view.
            assertEquals(null, shadowOf(activity.webView).lastLoadedUrl)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
        }
    }

    @Test
    fun deepLinkFromFlowIsLoadedInPage() {
        val activity = launch()
        // The apostrophe in the link checks how it is escaped for the script.
        val link = "$site/promotions?team=o'neil"
        Sdk.analyticsProvider.deepLinkFlow.emitInScope(Uri.parse(link))
        // The flow is read on the IO dispatcher and handed back to the main thread.
        repeat(20) { Thread.sleep(50); idle() }
        val load = shadowOf(activity.webView).lastLoadDataWithBaseURL
        // The deep link becomes the base URL of the loaded data.
        assertEquals(link, load.baseUrl)
        // The quote stays inside the script's string.
        assertTrue(load.data.contains("document.location.replace(${JSONObject.quote(link)});"))
    }

    @Test
    fun htcmdCommandReachesItsHandler() {
        val activity = launch("""{"useHtcmd":true}""")
        // openCustomTab is taken over by the client and starts an activity for the given path.
        assertTrue(activity.htcmd("htcmd:openCustomTab?path=$site/help"))
        assertEquals(Uri.parse("$site/help"), shadowOf(activity).nextStartedActivity.data)
        activity.htcmd("htcmd:portalReady")
        // The splash is gone after portalReady and 2600 ms of idling.
        idle(2600)
        assertEquals(View.GONE, activity.binding.splashLayout.visibility)
    }

    @Test
    fun sessionExpiredSignsTheUserOut() {
        val activity = launch("""{"useHtcmd":true}""")
        // A cookie and the PICKER_SHOWN flag are set first, so the check shows sessionExpired
        // clears both.
        CookieManager.getInstance().setCookie(site, "session=1")
        PrefsManager(activity).put(PrefKey.PICKER_SHOWN, true)
        activity.htcmd("htcmd:sessionExpired")
        idle()
        assertTrue(!CookieManager.getInstance().hasCookies())
        // getBoolean returns the default true only if the key is missing, so false shows the flag
        // was written false.
        assertEquals(false, PrefsManager(activity).getBoolean(PrefKey.PICKER_SHOWN, true))
    }

    @Test
    fun bridgeMessagesReachTheirHandlers() {
        val activity = launch()
        // The activity registers its bridge under the name webkit.
        val bridge = shadowOf(activity.webView).getJavascriptInterface("webkit") as JsBridge
        // A suspended init followed by a logged-in init leaves the user logged in, and the
        // language message stores de.
        bridge.postMessage("""{"type":"init","data":{"loginState":"SUSPENDED"}}""")
        bridge.postMessage("""{"type":"init","data":{"loginState":"LOGGED_IN"}}""")
        bridge.postMessage("""{"type":"language","data":{"language":"de"}}""")
        assertTrue(activity.userLoggedIn)
        assertEquals("de", PrefsManager(activity).getString(PrefKey.LANGUAGE, null))
    }

    @Test
    fun blobDownloadIsSavedUnderItsName() {
        val activity = launch("""{"useHtcmd":true}""")
        // The blob download is handed to the page as a javascript: URL, and its data comes back
        // through the DownloadFileBlobData bridge, called here directly.
        activity.htcmd("htcmd:download?url=blob:$site/1&name=ticket.pdf&mime=application/pdf")
        assertTrue(shadowOf(activity.webView).lastLoadedUrl.startsWith("javascript:"))
        val blobBridge = shadowOf(activity.webView).getJavascriptInterface("DownloadFileBlobData") as DownloaderBridge
        blobBridge.getBase64FromBlobData("data:application/pdf;base64,JVBERi0=", "blob:$site/1")
        // The saved file takes the name from the command and holds the decoded data.
        assertEquals("%PDF-", File(activity.filesDir, "ticket.pdf").readText())
    }

    @Test
    fun linkWithOpenExternalBrowserLeavesTheApp() {
        val activity = launch("""{"externalLinksConfiguredByDbx":true}""")
        // With externalLinksConfiguredByDbx, openExternal=browser makes the client take the link
        // over and send it to an ACTION_VIEW activity.
        assertTrue(activity.htcmd("https://partner.example.test/x?openExternal=browser"))
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("partner.example.test", started.data?.host)
    }

    @Test
    fun backGoesToBackUrlThenAsksToPressAgain() {
        val activity = launch()
        // back_url is URL-encoded in the query; back loads its decoded value while the web view
        // can go back.
        activity.webView.loadUrl("$site/bet?back_url=https%3A%2F%2Fsports.example.test%2Fhome")
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals("$site/home", shadowOf(activity.webView).lastLoadedUrl)
        shadowOf(activity.webView).setCanGoBack(false)
        // With no history left, back only shows the press-again toast.
        activity.onBackPressed()
        assertEquals("Press back again to exit the app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inAppMessageClickIsRoutedLikeALink() {
        val activity = launch()
        // A second activity is built and destroyed, so only the first should react to the click.
        val closed = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().destroy().get()
        // The clicked message's url is loaded with additionalContext=native appended.
        FirebaseInAppMessaging.getInstance().dispatchClick(InAppMessage(mapOf("url" to "$site/promo")), Action())
        idle()
        assertEquals("$site/promo?additionalContext=native", shadowOf(activity.webView).lastLoadedUrl)
        // A closed main screen no longer hears the clicks.
        assertTrue(shadowOf(closed.webView).lastLoadedUrl?.startsWith("$site/promo") != true)
    }

    @Test
    fun offlineBlocksNavigationAndShowsOfflineBannerUntilOnline() {
        val activity = launch("""{"connectivityMonitoring":true}""")
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = ShadowNetwork.newInstance(1)
        // Every registered network callback hears the loss, as the system would report it.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        // Offline, the client takes over the navigation so the page does not load it.
        assertTrue(activity.htcmd("$site/other"))
        // The banner shows only after real time passes, so the test sleeps before idling.
        Thread.sleep(5300)
        idle()
        val banner = activity.binding.infoBanner.infoBannerText
        assertEquals(View.VISIBLE, activity.binding.infoBannerLayout.visibility)
        assertEquals("No internet connection", banner.text.toString())
        // The banner's background is the configured black.
        assertEquals(0xFF102030.toInt(), (banner.background as ColorDrawable).color)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        // Once the network returns, idling and a further real sleep let the banner hide.
        idle(600)
        Thread.sleep(3100)
        idle()
        assertEquals(View.GONE, activity.binding.infoBannerLayout.visibility)
    }
}
