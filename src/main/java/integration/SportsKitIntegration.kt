/*
 * Lets an embedding app supply a config source, or null.
 */
package integration

import app.config2.ConfigSource

/**
 * Hooks of an app that embeds the SDK instead of running it standalone.
 */
interface SportsKitIntegration {
    val configSource: ConfigSource?
}
