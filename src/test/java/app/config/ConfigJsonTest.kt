package app.config

import android.app.Application
import android.os.Looper
import app.config2.ConfigLoader
import app.config2.LocalConfigStore
import app.prefs.PrefKey
import app.prefs.PrefsManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import testsupport.FakeAndroidKeyStore
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/** J3: after the config loads, the customer's config.json (basic auth) lands in prefs. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class ConfigJsonTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    private val configJson = """{"externalLinks":{"casinoLink":null,"values":{"baseUrl":"https://customer.test","parameters":"p=1"},
        "urls":{"registration":"{{baseUrl}}/join?lang={{lang}}&btag={{affiliateId}}|https://other.test","forgotDetails":"{{baseUrl}}/forgot?{{parameters}}"}},
        "operationalLanguages":["en","de","en"]}"""

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        LocalConfigStore().clear(app)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/config.json" && request.getHeader("Authorization") == Credentials.basic("cust", "secret"))
                    MockResponse().setBody(configJson) else MockResponse().setResponseCode(401)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    private fun loadWithPassword(password: String) {
        val env = """{"features":{"fetchJsonForExternalLinks":true},"urls":{"base":{"url":"${server.url("/")}","username":"cust","password":"$password"}}}"""
        val file = File.createTempFile("remote", ".json").apply { deleteOnExit() }
        file.writeText("""{"version":"1","1_brand":"{}","1_UI":"{}","1_platform":"{\"android\":{}}","1_prod":${org.json.JSONObject.quote(env)}}""")
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
        runBlocking { ConfigLoader("", "prod", null).load(app) {} }
        shadowOf(Looper.getMainLooper()).idle()
        server.takeRequest(5, TimeUnit.SECONDS)
        Thread.sleep(1000)
    }

    @Test
    fun configJsonUrlsAndLanguagesLandInPrefs() {
        loadWithPassword("secret")
        val prefs = PrefsManager(app)
        assertEquals("https://customer.test/join?lang=insertCurrentLanguageHere&", prefs.getString(PrefKey.REGISTRATION_URL, null))
        assertEquals("https://customer.test/forgot?p=1", prefs.getString(PrefKey.FORGOT_DETAILS_URL, null))
        assertEquals(setOf("en", "de"), prefs.getStringSet(PrefKey.AVAILABLE_LANGUAGE_LIST))
    }

    @Test
    fun refusedCredentialsStoreNothing() {
        loadWithPassword("wrong")
        assertNull(PrefsManager(app).getString(PrefKey.REGISTRATION_URL, null))
        assertNull(PrefsManager(app).getStringSet(PrefKey.AVAILABLE_LANGUAGE_LIST))
    }
}
