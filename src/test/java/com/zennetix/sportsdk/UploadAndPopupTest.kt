/*
 * Drives MainWebViewActivity under Robolectric to check two WebChromeClient paths: the file
 * chooser and window.open popups. Each test first starts the SDK from a minimal Gson-parsed config
 * through launch, and only then builds and sets up the activity. The chooser test answers the
 * started activity through its shadow and reads what reached the page's ValueCallback. The popup
 * tests call onCreateWindow with a WebViewTransport message, find the DismissibleWebviewLayout as
 * the last child of the content view, and remove it by its button or by a payment return URL.
 */
package com.zennetix.sportsdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import app.banner.DismissibleWebviewLayout
import app.config3.Config
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class UploadAndPopupTest {
    private val site = "https://sports.example.test"

    @Before
    fun platform() {
        // Device services go in first, so the key store and the manifest's providers exist before
        // any SDK code runs.
        installDeviceServices(RuntimeEnvironment.getApplication())
        // FileProvider keeps each authority's folders in a static cache; each test has new folders.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun launch(): MainWebViewActivity {
        // Only the launch and base URLs are set, both to the same site, and features is empty, so
        // no optional feature changes the activity.
        val json = """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},"features":{}}"""
        Sdk.start(Gson().fromJson(json, Config::class.java), RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
    }

    @Test
    fun fileChooserOpensPickerAndHandsPickedUriToThePage() {
        // Granting both permissions up front lets the chooser start without a permission request
        // in between.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val activity = launch()
        val webView = activity.binding.mainWebView
        var picked: Array<Uri>? = null
        // The callback only records the array it is handed, so picked stays null unless the
        // activity delivers a result.
        webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback { picked = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The request code is asserted as a literal, so changing it in the activity breaks this
        // test.
        assertEquals(30123, chooser.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        // receiveResult pairs the result with the intent started above, so the picked content URI
        // comes back as the data, and the page must get exactly that one URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri), picked?.toList())
    }

    /** The page's window.open: the popup layout the main screen shows, and the web view handed to the page. */
    private fun MainWebViewActivity.openWindow(): Pair<DismissibleWebviewLayout, WebView?> {
        val webView = binding.mainWebView
        val content = findViewById<ViewGroup>(android.R.id.content)
        val transport = webView.WebViewTransport()
        // WebView expects the WebViewTransport in Message.obj, and the message targets a
        // main-looper Handler so it can be delivered.
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        // isDialog is false and isUserGesture is true, as for a window.open from a click.
        webView.webChromeClient!!.onCreateWindow(webView, false, true, msg)
        // The popup is taken to be the newest child of the content view, so it must be added last;
        // transport.webView is whatever the activity set for the page.
        return content.getChildAt(content.childCount - 1) as DismissibleWebviewLayout to transport.webView
    }

    private fun MainWebViewActivity.popupCount(): Int {
        val content = findViewById<ViewGroup>(android.R.id.content)
        // Every DismissibleWebviewLayout counts, so a popup left over from an earlier open would
        // show up here.
        return (0 until content.childCount).count { content.getChildAt(it) is DismissibleWebviewLayout }
    }

    @Test
    fun windowOpenShowsPopupLayoutAndCloseButtonRemovesIt() {
        val activity = launch()
        val (popup, pageWebView) = activity.openWindow()
        // assertSame proves the popup's own web view is the one handed back through the transport.
        assertSame(popup.dismissibleWebview, pageWebView)
        // Idling runs any work posted while the popup was set up, before the close button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        popup.dismissibleWebviewCloseButton.performClick()
        assertNull(popup.parent)
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).isLayoutRequested)
        assertEquals(0, activity.popupCount())
    }

    @Test
    fun paymentPopupClosesOnlyOnASuccessfulReturn() {
        val activity = launch()
        val (popup, _) = activity.openWindow()
        // The popup's web view client decides from the gwStatus query parameter of each finished
        // page.
        val client = popup.dismissibleWebview.webViewClient
        // A failed status must leave the popup attached; only success removes it.
        client.onPageFinished(popup.dismissibleWebview, "https://pay.example.test/return?gwStatus=failed")
        assertNotNull(popup.parent)
        client.onPageFinished(popup.dismissibleWebview, "https://pay.example.test/return?gwStatus=success")
        assertNull(popup.parent)
    }
}
