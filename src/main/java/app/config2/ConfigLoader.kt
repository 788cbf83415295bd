/*
 * Loads configuration in layers: a Config kept in memory after a good remote result, then the
 * encrypted local copy, then the override source or RemoteConfigSource. The callback can fire
 * several times as each layer answers, and good remote results are saved locally.
 */
package app.config2

import android.content.Context
import app.config3.Config
import com.zennetix.sportsdk.Sdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfigLoader(
    loadPhp: String,
    envType: String,
    private val override: ConfigSource?
) : ConfigSource {

    private val localStore = LocalConfigStore()
    private val remoteSource = RemoteConfigSource(envType)
    private var config: Config? = null

    override suspend fun load(context: Context, onResult: (ConfigSource.ConfigResult) -> Unit) {
        config?.let {
            onResult(ConfigSource.ConfigResult.LoadedResult(it))
            return
        }

        // With Sdk.isEnabled, the stored copy is overwritten before the local read.
        if (Sdk.isEnabled) {
            localStore.clear(context)
        }

        localStore.load(context) {
            // A local hit is passed on as UpdatedResult, and a local EmptyResult is not passed on.
            if (it is ConfigSource.ConfigResult.LoadedResult) {
                onResult(ConfigSource.ConfigResult.UpdatedResult(it.config))
            }
        }

        val finalSource = override ?: remoteSource
        finalSource.load(context) {
            if (it is ConfigSource.ConfigResult.LoadedResult ||
                it is ConfigSource.ConfigResult.CachedResult
            ) {
                // Only Loaded or Cached results are kept in memory, so later calls return at once.
                config = it.config
                onResult(it)
                CoroutineScope(Dispatchers.IO).launch {
                    localStore.writeConfig(context, it.config)
                }
            } else {
                // Any other result starts a new read of local storage on an IO coroutine, and that
                // result is passed on even when it is EmptyResult.
                CoroutineScope(Dispatchers.IO).launch {
                    localStore.load(context) {
                        onResult(it)
                    }
                }
            }
        }
    }
}
