/*
 * Defines how a config source reports through a callback; every result carries a Config, and
 * EmptyResult carries a default Config().
 */
package app.config2

import android.content.Context
import app.config3.Config

interface ConfigSource {

    sealed class ConfigResult(val config: Config) {
        class LoadedResult(config: Config) : ConfigResult(config)
        class UpdatedResult(config: Config) : ConfigResult(config)
        class CachedResult(config: Config) : ConfigResult(config)
        class EmptyResult : ConfigResult(Config())
    }

    suspend fun load(context: Context, onResult: (ConfigResult) -> Unit)
}
