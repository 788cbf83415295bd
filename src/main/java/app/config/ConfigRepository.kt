/*
 * Fetches a remote JSON config and refreshes stored languages and two stored URLs from it.
 * updateFromConfig drives the flow: fetchModel blocks on fetchJson, which calls ConfigService
 * through ApiClient.fetch with basic auth and wraps the outcome in a JsonResult. On success, the
 * language list is saved first. Each URL then passes through buildUrl for placeholder
 * substitution, classifyUrl for comparison with the stored value, and applyUrlState for logging
 * and storage. PrefsManager storage holds the earlier values that classifyUrl compares against,
 * and every call blocks the calling thread until the network work ends.
 */
package app.config

import android.content.Context
import android.util.Log
import app.banner.ApiClient
import app.config3.Config
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.util.LinkUtils
import com.zennetix.sportsdk.customer_config_json.ConfigJsonModel
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Class used to retrieve config values from json file and take urls when updating the SDK's
 * config
 */
class ConfigRepository(
    val context: Context,
    private val config: Config
) {

    /**
     * Read once from the constructor's config, so the config passed to updateFromConfig cannot
     * change the endpoint.
     */
    private val baseUrl = config.urls.base.url
    /**
     * fetchJson reads its baseUrl for Retrofit and runs the request through its fetch wrapper.
     */
    private val client by lazy { ApiClient(baseUrl) }
    private val storage by lazy { PrefsManager(context) }
    /**
     * Checks run in order, so an invalid URL counts as broken even if it equals the stored one. A
     * missing stored value reads as "", and an unchanged valid URL is never written again.
     */
    private fun classifyUrl(configUrl: ConfigUrl) = storage.getString(configUrl.key, "").let { oldUrl ->
        when {
            !LinkUtils.isValid(configUrl.url) -> ConfigUrlState.BrokenUrl(configUrl)
            oldUrl == configUrl.url -> ConfigUrlState.UnchangedUrl(configUrl)
            !configUrl.url.isNullOrEmpty() -> ConfigUrlState.NewUrl(configUrl)
            else -> ConfigUrlState.BrokenUrl(configUrl)
        }
    }

    /**
     * Check if config is enabled.
     * If the config is enabled, fetch json.
     * Cache languages and store the new urls.
     */
    fun updateFromConfig(config: Config) {
        // Gated by the argument's flag, not by the constructor's config.
        if (!config.features.fetchJsonForExternalLinks) return

        // A failed fetch stops here, so neither languages nor URLs are touched.
        val model = fetchModel() ?: return
        storeLanguages(model)
        // The two URLs are handled independently, so one may be stored while the other is
        // rejected.
        applyUrlState(buildUrl(model, ConfigUrl(PrefKey.FORGOT_DETAILS_URL, model.externalLinks.urls.forgotDetails)))
        applyUrlState(buildUrl(model, ConfigUrl(PrefKey.REGISTRATION_URL, model.externalLinks.urls.registration)))
    }

    /**
     * Fetch Retrofit service and config.json.
     * @return: JsonResult
     */

    private suspend fun fetchJson(): JsonResult<ConfigJsonModel> = suspendCoroutine { cont ->
        val logger = HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) }
        // A new OkHttp client is built on every fetch and logs each request at BASIC level.
        val client = OkHttpClient().newBuilder().addInterceptor(logger).build()
        val builder = Retrofit.Builder()
            .client(client)
            .baseUrl(this.client.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

        val service = builder.create(ConfigService::class.java)
        // Sent as the Authorization header declared on ConfigService.
        val authDetails = Credentials.basic(config.urls.base.username, config.urls.base.password)

        // Blocks until ApiClient.fetch returns, with null meaning no usable response.
        val model = runBlocking(SupervisorJob() + Dispatchers.IO) {
            this@ConfigRepository.client.fetch({ service.fetchConfigJson(authDetails).await() }, "Unable to fetch Json")
        }
        // A null result becomes a Failure carrying a generic exception, and any other result is
        // cast to the model.
        cont.resume(model?.let { JsonResult.Success(it as ConfigJsonModel) } ?: JsonResult.Failure(Exception("Unable to get a response when fetching the json")))
    }

    /**
     * Turns the JsonResult into a nullable model, logging the failure value before returning null.
     */
    private fun fetchModel() = runBlocking(SupervisorJob() + Dispatchers.IO) {
        fetchJson()
    }.let { jsonResponse ->
        when (jsonResponse) {
            is JsonResult.Success -> jsonResponse.value
            is JsonResult.Failure<*> -> {
                Log.e(
                    "CustomerConfigJson",
                    "JsonResponse Failure: ${jsonResponse.value}"
                )
                null
            }
        }
    }

    /**
     * Only NewUrl writes to storage, so broken or unchanged URLs leave the stored value as it was.
     */
    private fun applyUrlState(state: ConfigUrlState) {
        when (state) {
            is ConfigUrlState.UnchangedUrl -> Log.d(
                "CustomerConfigJson",
                "Config Url is equal to the old - ${state.configUrl.key}: ${state.configUrl.url}"
            )
            is ConfigUrlState.BrokenUrl -> Log.e(
                "CustomerConfigJson",
                "Config Url is broken - ${state.configUrl.key}: ${state.configUrl.url}"
            )
            is ConfigUrlState.NewUrl -> {
                Log.d(
                    "CustomerConfigJson",
                    "New Config Url - ${state.configUrl.key}: ${state.configUrl.url}"
                )
                // Store the new urls we find
                storage.put(state.configUrl.key, state.configUrl.url)
            }
        }
    }

    /**
     * A null URL is reported as broken before any substitution. Otherwise the text before the
     * first "|" is kept, so "a|b" becomes "a". Each key in getKeyValueList is replaced by its
     * value, or left as is when the value is null. The first language placeholder then becomes
     * "insertCurrentLanguageHere", and the affiliate query fragment is removed.
     */
    private fun buildUrl(model: ConfigJsonModel, configUrl: ConfigUrl): ConfigUrlState {
        // Gets the first url from the url string
        val url = (configUrl.url ?: return ConfigUrlState.BrokenUrl(configUrl)).split("|").first()

        return ConfigUrl(
            configUrl.key,
            url = model.getKeyValueList.fold(url) { acc, pair ->
                acc.replace(pair.first, pair.second ?: pair.first)
            }.replace(model.getLangList.first, "insertCurrentLanguageHere")
                .replace("btag={{affiliateId}}", "")
        ).let(::classifyUrl)
    }

    /**
     * Store the available languages from the config json.
     */
    private fun storeLanguages(model: ConfigJsonModel) {
        // The LinkedHashSet keeps the source order and drops repeats, so ["en","de","en"] is
        // stored as {en, de}. A null list stores an empty set.
        LinkedHashSet<String>().apply {
            addAll(model.operationalLanguages ?: ArrayList())
        }.also { languages ->
            storage.putStringSet(PrefKey.AVAILABLE_LANGUAGE_LIST, languages)
        }
    }

    companion object {
    }
}
