/*
 * Tests location features with CountryGeocoder shadowing Geocoder, so every address lookup returns
 * one Address in the chosen country and records which thread ran it. launch builds the SDK, starts
 * it from a config with extra JSON spliced in, and sets up MainWebViewActivity. One test sends an
 * htcmd geofencing URL through the web view client and reads the JavaScript reply. The other
 * drives GeoLocationHandler directly and counts dialogs. The companion fields are static and
 * shared across tests, so each test sets country before it needs it.
 */
package geolocation

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import app.config3.Config
import app.res.R
import com.google.gson.Gson
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Locale
import testsupport.installDeviceServices

/** A geocoder that places every position in [country]. */
@Implements(Geocoder::class)
class CountryGeocoder {
    companion object {
        /**
         * Empty until a test sets it, and every lookup answers with this code.
         */
        var country = ""
        var onMainThread = false
        /**
         * Reporting the geocoder as present lets the code use it on a JVM that has none.
         */
        @JvmStatic @Implementation fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // Overwritten at each call, so it reflects the last lookup only.
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        return listOf(Address(Locale.ROOT).apply { countryCode = country })
    }
}

@RunWith(RobolectricTestRunner::class)
@RoboConfig(shadows = [CountryGeocoder::class])
class GeoJobsTest {
    private val site = "https://sports.example.test"
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        installDeviceServices(app)
    }

    private fun launch(json: String): MainWebViewActivity {
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams()).build()
        // The extra JSON is inserted as further top-level members after urls, so it must start
        // with a quoted key and have no outer braces.
        Sdk.start(Gson().fromJson("""{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},$json}""", Config::class.java), app)
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
    }

    private fun MainWebViewActivity.geofencingRequest(transaction: String): String {
        val webView: WebView = binding.mainWebView
        // The query carries the transaction id that the answer must repeat.
        webView.webViewClient.shouldOverrideUrlLoading(webView,
            "htcmd:geofencingrequest?provider=v&license=L1&transactionID=$transaction&userID=u1&identifierType=account")
        // Idling runs the posted work that evaluates the answer in the page.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun geofencingRequestIsAnsweredWithPacketOrLocationOffError() {
        val activity = launch(""""features":{"useHtcmd":true,"velveTec":{"enabled":true}}""")
        // The fine-location grant, the enabled GPS provider and the last known fix at 35.9, 14.5
        // are what the packet is built from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.9; longitude = 14.5; time = 1000
        })
        val packet = activity.geofencingRequest("t1")
        assertTrue(packet, packet.startsWith("window.geofencingHandler.geopacket('t1','") && packet.contains("35.9"))

        // With both providers off, the answer for t2 is the fixed error call.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals("window.geofencingHandler.error('t2',-1,'error.message');", activity.geofencingRequest("t2"))
    }

    @Test
    fun positionOutsideTheAllowListIsBlockedAndCloseEndsTheActivity() {
        val activity = launch(""""geoRestriction":{"enabled":true,"allowedCountries":["MT"]}""")
        // The handler is built directly on the started activity and the SDK's config.
        val handler = GeoLocationHandler(activity, Sdk.config!!)
        val position = Location("test").apply { latitude = 35.9; longitude = 14.5 }

        // The address is looked up off the main thread, which then shows the result.
        val check = { handler.handleLocation(position); repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        // Dialogs are counted from this baseline, since earlier ones may already be showing.
        val shown = ShadowDialog.getShownDialogs().size

        CountryGeocoder.country = "MT"
        check()
        // The allowed country MT shows no dialog, and the lookup must not have run on the main
        // thread.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(false, CountryGeocoder.onMainThread)

        CountryGeocoder.country = "DE"
        check()
        // Two checks from a blocked country still add only one dialog, so a block already on
        // screen is not shown again.
        check()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        // The block dialog's secondary button must finish the activity.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.secondaryButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
