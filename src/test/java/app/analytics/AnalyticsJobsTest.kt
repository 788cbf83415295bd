/*
 * Robolectric tests of AnalyticsTracker as the SDK's analytics provider. start configures the SDK
 * from a minimal JSON config carrying an AppsFlyer key and builds the main activity; the tests
 * then send a deposit event, feed in a deep link result, and map event and parameter names back to
 * their enum values.
 */
package app.analytics

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.config3.Config
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkResult
import com.google.gson.Gson
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import deeplink.AnalyticsEventType
import deeplink.ParamKey
import deeplink.StringParam
import deeplink.TypedParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val site = "https://sports.example.test"

    @Before
    fun firebase() {
        // Runs before each test, so start always finds device services installed for the
        // application.
        installDeviceServices(app)
    }

    /** The app's own start: MainApplication made AnalyticsTracker the provider; Sdk.start initialises it. */
    private fun start(): MainWebViewActivity {
        val json = """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},"sdk":{"AppsFlyer":{"key":"dev-key"}}}"""
        Sdk.start(Gson().fromJson(json, Config::class.java), app)
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
    }

    @Test
    fun depositEventIsSentWithItsParameters() {
        start()
        assertSame(AnalyticsTracker, Sdk.analyticsProvider)
        Sdk.analyticsProvider.onEvent(
            TypedParams(AnalyticsEventType.DEPOSIT_SUCCESS, mapOf(ParamKey.AMOUNT to StringParam("25"), ParamKey.CURRENCY to StringParam("EUR")))
        )
        val sent = ShadowLog.getLogsForTag("AnalyticsTracker").map { it.msg }
        // The log list is the failure message, so a mismatch prints every line logged; AMOUNT goes
        // out as deposit_amount, the name resolveTarget maps back.
        assertTrue(sent.toString(), sent.contains("deposit -> {deposit_amount=25, currency=EUR}"))
    }

    @Test
    fun appsFlyerDeepLinkIsOpenedInThePage() {
        val activity = start()
        val link = DeepLink.values(JSONObject(mapOf("deep_link_value" to "$site/promo")))
        AnalyticsTracker.onDeepLinkResult(DeepLinkResult(link, null))
        Thread.sleep(200)
        // A real-time sleep and then 200 ms of main looper time let whatever the deep link
        // handling posted run before the web view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The check is on loadDataWithBaseURL's base URL, so a link opened only through loadUrl
        // would fail it.
        assertEquals("$site/promo", shadowOf(activity.binding.mainWebView).lastLoadDataWithBaseURL.baseUrl)
    }

    @Test
    fun eventNamesResolveBackToTheirTypes() {
        assertEquals(AnalyticsEventType.FIRST_DEPOSIT_SUCCESS, AnalyticsTracker.resolveType("first_time_deposit"))
        assertEquals(null, AnalyticsTracker.resolveType("unknown"))
        assertEquals(ParamKey.AMOUNT, AnalyticsTracker.resolveTarget("deposit_amount"))
    }
}
