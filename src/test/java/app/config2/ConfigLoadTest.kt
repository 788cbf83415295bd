/*
 * Robolectric tests of ConfigLoader. The remote parameters come from a JSON file named by a system
 * property; the numbered blocks for brand, environment, platform and UI are merged and colour
 * references resolved. The result reaches Sdk and the activity through StateListener, and a failed
 * remote read falls back to the encrypted local cache. load collects every ConfigResult the loader
 * reports, then idles the main looper five times with short sleeps so posted work runs.
 */
package app.config2

import android.app.Application
import android.os.Looper
import app.config2.ConfigSource.ConfigResult
import app.config3.Config
import app.config3.UrlConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import com.zennetix.sportsdk.StateListener
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import testsupport.FakeAndroidKeyStore

/** J2: remote config keys (through the Remote Config stand-in's file) merged, resolved and handed on. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class ConfigLoadTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Installed before LocalConfigStore is used, since that store's cache is encrypted.
        FakeAndroidKeyStore.install()
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams(envType = "prod")).build()
        // Empties the cache so no earlier test's config serves as a fallback.
        LocalConfigStore().clear(app)
    }

    @After
    fun tearDown() { System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY) }

    /** Points the stand-in at a file holding these remote parameters (null: a missing file). */
    private fun remote(params: Map<String, Any>?) {
        // nanoTime makes each name new, so with null params the path surely names no file.
        val file = tmp.root.resolve("rc${System.nanoTime()}.json")
        params?.let { file.writeText(JSONObject(it).toString()) }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
    }

    private fun json(s: String) = JSONObject(s)

    private fun load(loader: ConfigLoader = ConfigLoader("", "prod", null)): List<ConfigResult> {
        val results = mutableListOf<ConfigResult>()
        runBlocking { loader.load(app) { results += it } }
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        return results
    }

    /**
     * version picks which numbered blocks are read; white refers to brand and loginViewTitle to
     * white, a two-step reference chain.
     */
    private val sample = mapOf(
        "version" to "7",
        "7_brand" to json("""{"urls":{"launch":{"url":"https://brand.test/"},"base":{"url":"https://base.test/"}},"features":{"registration":true}}"""),
        "7_prod" to json("""{"urls":{"launch":{"url":"https://env.test/"}}}"""),
        "7_platform" to json("""{"android":{"features":{"registration":false,"pinLogin":true}},"ios":{"features":{"pinLogin":false}}}"""),
        "7_UI" to json("""{"urls":{"launch":{"url":"https://ui.test/"}},"basicStyles":{"colors":{"brand":"#112233","white":"${'$'}brand"},"color_references":{"loginViewTitle":"${'$'}white"}}}""")
    )

    @Test
    fun loadedConfigReachesSdkThroughStateListener() {
        remote(sample)
        val activity = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
        runBlocking { ConfigLoader("", Sdk.settings().environment, Sdk.configSource()).load(app, StateListener(activity)) }
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals("https://env.test/", Sdk.config!!.urls.launch.url)
        assertEquals(Sdk.config, activity.config)
    }

    @Test
    fun keysMergeInOrderAndColourReferencesResolve() {
        remote(sample)
        val config = load().single { it is ConfigResult.LoadedResult }.config
        // UI < brand < platform.android < env; sibling keys of a merged block are kept
        assertEquals("https://env.test/", config.urls.launch.url)
        assertEquals("https://base.test/", config.urls.base.url)
        // registration is true in brand and overridden to false by the android block, which also
        // gives pinLogin true; the ios block plays no part.
        assertEquals(false to true, config.features.registration to config.features.pinLogin)
        assertEquals("#112233", config.style.colors.white)
        // loginViewTitle resolves through white down to brand's value, so references are followed
        // to the end.
        assertEquals("#112233", config.style.colors.loginViewTitle)
        // written to the encrypted cache
        assertEquals(config.urls, LocalConfigStore().readConfig(app)!!.urls)
    }

    @Test
    fun sourceReadsKeysWithItsBrandSuffix() {
        // Every key but version gets the _casino suffix, so only a source built with that brand
        // finds the blocks.
        remote(sample.mapKeys { (key, _) -> if (key == "version") key else "${key}_casino" })
        val results = load(ConfigLoader("", "prod", RemoteConfigSource("prod", "casino")))
        assertEquals("https://env.test/", results.single().config.urls.launch.url)
    }

    @Test
    fun configWithoutColourBlocksIsStillLoaded() {
        // The emptied UI block also loses its launch URL, which the env block overrides anyway.
        remote(sample + ("7_UI" to json("""{"basicStyles":{}}""")))
        assertEquals("https://env.test/", load().single().config.urls.launch.url)
    }

    @Test
    fun remoteFailureFallsBackToCacheAndWithoutCacheIsEmpty() {
        remote(null)
        // With no file and an empty cache, the only result is EmptyResult.
        assertTrue(load().single() is ConfigResult.EmptyResult)

        val cached = Config(urls = UrlConfig(launch = UrlConfig.URLParam("https://cache.test/")))
        runBlocking { LocalConfigStore().writeConfig(app, cached) }
        val results = load()
        // A cached config yields an UpdatedResult first and then a LoadedResult with the cache's
        // URLs.
        assertEquals(listOf(ConfigResult.UpdatedResult::class, ConfigResult.LoadedResult::class), results.map { it::class })
        assertEquals(cached.urls, results.last().config.urls)
    }

    @Test
    fun loaderKeepsItsLoadedConfig() {
        remote(sample)
        val loader = ConfigLoader("", "prod", null)
        load(loader)
        remote(null)
        val again = load(loader)
        // With the file now missing, the same loader answers with one LoadedResult holding its
        // earlier launch URL, not the two results of the cache fallback.
        assertEquals("https://env.test/", (again.single() as ConfigResult.LoadedResult).config.urls.launch.url)
    }
}
