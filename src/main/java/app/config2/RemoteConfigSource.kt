/*
 * Builds a Config from Firebase Remote Config by reading four JSON documents. Their keys combine
 * the remote version, a section name and an optional brand suffix. The documents are merged and
 * their colour references resolved before Gson parsing. load reports through a callback: an
 * already activated set may come first, followed by a fetched refresh as CachedResult, and any
 * lookup or parse failure becomes EmptyResult rather than an exception.
 */
package app.config2

import android.content.Context
import android.util.Log
import app.config3.Config
import app.res.BoolIds
import com.zennetix.sportsdk.Sdk
import com.zennetix.sportsdk.repository.json.ColorReferenceResolver
import com.zennetix.sportsdk.repository.json.mergeJson
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.google.gson.Gson
import org.json.JSONObject
import performance.PerformanceReporter

/**
 * Subclasses can override the settings, the key parsing, the build and the resource check;
 * brandSuffix defaults to the value in Sdk.sdkParams.
 */
open class RemoteConfigSource(
    private val envType: String,
    private val brandSuffix: String = Sdk.sdkParams.brandSuffix
) : ConfigSource {

    private val remoteConfig = Firebase.remoteConfig

    init {
        configureSettings()
    }

    /**
     * Called from init, so an override runs before a subclass's own fields are initialised.
     * Fetches made within 30 seconds of the last one are served from the Firebase cache.
     */
    open fun configureSettings() {
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 30
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    override suspend fun load(context: Context, onResult: (ConfigSource.ConfigResult) -> Unit) {
        PerformanceReporter.recordEvent("nativeConfigsLoad")

        // activate first applies any values fetched earlier; if it fails, the result is
        // EmptyResult and no fetch is made.
        remoteConfig.activate()
            .addOnSuccessListener {
                if (remoteConfig.all.isNotEmpty() && isEnabledInResources(context)) {
                    // Deliver the already activated values first, then report a refreshed copy after fetching
                    onResult(buildConfig())
                    remoteConfig.fetchAndActivate().addOnSuccessListener {
                        // If the refresh fails, nothing more is delivered, and an EmptyResult from
                        // the refresh is dropped, so the first result stands.
                        toCachedResult(buildConfig())?.let { onResult(it) }
                    }
                } else {
                    // With nothing activated, or with the resource flag off, only fetched values
                    // count and each outcome is reported once.
                    remoteConfig.fetchAndActivate()
                        .addOnSuccessListener { onResult(buildConfig()) }
                        .addOnFailureListener { onResult(reportFetchError(it)) }
                }
            }
            .addOnFailureListener { onResult(reportFetchError(it)) }
    }

    private fun reportFetchError(exception: Exception): ConfigSource.ConfigResult.EmptyResult {
        Log.d(this::class.java.name, "error $exception")
        return ConfigSource.ConfigResult.EmptyResult()
    }

    /**
     * For example, with brandSuffix "eu" the key "3_brand" becomes "3_brand_eu"; an empty suffix
     * leaves it unchanged.
     */
    fun String.appendBrand(): String {
        return if (brandSuffix.isNotEmpty()) {
            "${this}_$brandSuffix"
        } else {
            this
        }
    }

    open fun parseBrandJson(remoteConfig: FirebaseRemoteConfig): JSONObject {
        val key = "${readVersion(remoteConfig)}_brand".appendBrand()
        // A missing key makes !! throw, and buildConfig catches that and returns EmptyResult.
        return JSONObject(remoteConfig.all[key]?.asString()!!)
    }

    open fun parseEnvJson(remoteConfig: FirebaseRemoteConfig): JSONObject {
        // With version "3", envType "prod" and no suffix, the key is "3_prod".
        val key = "${readVersion(remoteConfig)}_$envType".appendBrand()
        return JSONObject(remoteConfig.all[key]?.asString()!!)
    }

    open fun parsePlatformJson(remoteConfig: FirebaseRemoteConfig): JSONObject {
        val key = "${readVersion(remoteConfig)}_platform".appendBrand()
        val androidJson = JSONObject(remoteConfig.all[key]?.asString()!!)
        // Only the nested "android" object of the platform document is used, and getJSONObject
        // throws if it is absent.
        return androidJson.getJSONObject("android")
    }

    open fun parseUiJson(remoteConfig: FirebaseRemoteConfig): JSONObject {
        val key = "${readVersion(remoteConfig)}_UI".appendBrand()
        return JSONObject(remoteConfig.all[key]?.asString().toString())
    }

    open fun readVersion(remoteConfig: FirebaseRemoteConfig): String {
        return remoteConfig.all["version"]?.asString().toString()
    }

    /**
     * Only a LoadedResult is rewrapped; EmptyResult maps to null, so the caller reports nothing.
     */
    fun toCachedResult(result: ConfigSource.ConfigResult): ConfigSource.ConfigResult.CachedResult? {
        return if (result is ConfigSource.ConfigResult.LoadedResult) {
            ConfigSource.ConfigResult.CachedResult(result.config)
        } else {
            null
        }
    }

    open fun buildConfig(): ConfigSource.ConfigResult {
        return try {
            val brandJson = parseBrandJson(remoteConfig)
            val envJson = parseEnvJson(remoteConfig)
            val platformJson = parsePlatformJson(remoteConfig)
            val uiJson = parseUiJson(remoteConfig)

            // Merged in the fixed order UI, brand, platform, env, and mergeJson decides how
            // clashing keys combine; if any document fails, the whole build returns EmptyResult.
            val withBrand = uiJson.mergeJson(brandJson)
            val withPlatform = withBrand.mergeJson(platformJson)
            val mergedJson = withPlatform.mergeJson(envJson)

            // Colour references are resolved on the merged text before Gson maps it to Config.
            val processedJson = ColorReferenceResolver().resolveStyleConfig(mergedJson.toString())
            val config = Gson().fromJson(processedJson, Config::class.java)

            ConfigSource.ConfigResult.LoadedResult(config)
        } catch (exception: Exception) {
            Log.d(this::class.java.name, "error $exception")
            ConfigSource.ConfigResult.EmptyResult()
        }
    }

    /**
     * A boolean resource decides whether already activated values may be delivered before
     * fetching.
     */
    open fun isEnabledInResources(context: Context): Boolean {
        return context.resources.getBoolean(BoolIds.USE_CACHED_REMOTE_CONFIG)
    }
}
