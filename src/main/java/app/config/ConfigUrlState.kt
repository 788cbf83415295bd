/*
 * The outcome of classifying a URL: the same as stored, new and to be stored, or unusable.
 */
package app.config

sealed class ConfigUrlState {
    class UnchangedUrl(val configUrl: ConfigUrl): ConfigUrlState()
    class NewUrl(val configUrl: ConfigUrl): ConfigUrlState()
    class BrokenUrl(val configUrl: ConfigUrl): ConfigUrlState()
}
