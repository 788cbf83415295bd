/*
 * Robolectric tests of fetching config.json when the main screen opens. The MockWebServer
 * dispatcher answers only that path, returns the body only for the expected basic-auth
 * credentials, and counts every request to it; openMainScreen polls that count to know a fetch
 * happened. remoteConfig writes the remote config file that enables the fetch and points the base
 * URL at the server.
 */
package app.config

import android.os.Looper
import app.config2.LocalConfigStore
import app.prefs.PrefKey
import app.prefs.PrefsManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import okhttp3.Credentials
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.installDeviceServices
import java.io.File
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger

/** J3: each time the main screen sets itself up, the customer's config.json (basic auth) replaces the config's login links. */
@RunWith(RobolectricTestRunner::class)
class ConfigJsonTest {
    private val server = MockWebServer()
    private val fetches = AtomicInteger()
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefsManager(app)
    private val configJson = """{"externalLinks":{"casinoLink":null,"values":{"baseUrl":"https://customer.test","parameters":"p=1"},
        "urls":{"registration":"{{baseUrl}}/join?lang={{lang}}&btag={{affiliateId}}|https://other.test","forgotDetails":"{{baseUrl}}/forgot?{{parameters}}"}},
        "operationalLanguages":["en","de","en"]}"""

    @Before
    fun setUp() {
        installDeviceServices(app)
        LocalConfigStore().clear(app)
        // A first start: no config loaded yet in this process.
        Sdk::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path != "/config.json" -> MockResponse().setResponseCode(404)
                request.getHeader("Authorization") == Credentials.basic("cust", "secret") -> MockResponse().setBody(configJson)
                else -> MockResponse().setResponseCode(401)
            }.also { if (request.path == "/config.json") fetches.incrementAndGet() }
        }
        // Port 0 takes any free port; server.url then gives the real address to the config.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Clearing the property keeps the next test from reading this test's remote config file.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    /** The remote config: config.json enabled at the local server, and the config's own login links. */
    private fun remoteConfig(password: String) {
        val env = """{"features":{"fetchJsonForExternalLinks":true},"urls":{"launch":{"url":"https://sports.example.test"},
            "base":{"url":"${server.url("/")}","username":"cust","password":"$password"},
            "registration":{"url":"https://sports.example.test/register"},"lostPassword":{"url":"https://sports.example.test/lost"}}}"""
        val file = File.createTempFile("remote", ".json").apply { deleteOnExit() }
        // The env JSON goes in as a quoted string under 1_prod, with empty brand and UI blocks,
        // matching version 1.
        file.writeText("""{"version":"1","1_brand":"{}","1_UI":"{}","1_platform":"{\"android\":{}}","1_prod":${org.json.JSONObject.quote(env)}}""")
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
    }

    /** Opens the main screen and waits until its config.json answer has been handled. */
    private fun openMainScreen() {
        val before = fetches.get()
        Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        repeat(100) {
            // Once the count rises, 500 ms more lets the answer be handled and return ends the
            // wait; otherwise the main looper is idled and the check repeats, up to 100 times.
            if (fetches.get() > before) return Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        throw AssertionError("config.json was not fetched")
    }

    @Test
    fun configJsonLinksWinAtFirstStartAndWhenTheMainScreenOpensAgain() {
        remoteConfig("secret")
        repeat(2) {
            openMainScreen()
            // The template loses everything from the bar on, baseUrl is filled in, lang becomes
            // the insertCurrentLanguageHere marker, and btag is dropped for the unfilled
            // affiliateId, which leaves a trailing ampersand.
            assertEquals("https://customer.test/join?lang=insertCurrentLanguageHere&", prefs.getString(PrefKey.REGISTRATION_URL, null))
            assertEquals("https://customer.test/forgot?p=1", prefs.getString(PrefKey.FORGOT_DETAILS_URL, null))
        }
        // The duplicate en is kept once, since the languages are stored as a string set.
        assertEquals(setOf("en", "de"), prefs.getStringSet(PrefKey.AVAILABLE_LANGUAGE_LIST))
    }

    @Test
    fun refusedCredentialsStoreNothingFromConfigJson() {
        remoteConfig("wrong")
        openMainScreen()
        assertEquals("https://sports.example.test/register", prefs.getString(PrefKey.REGISTRATION_URL, null))
        assertEquals("https://sports.example.test/lost", prefs.getString(PrefKey.FORGOT_DETAILS_URL, null))
        assertNull(prefs.getStringSet(PrefKey.AVAILABLE_LANGUAGE_LIST))
    }
}
