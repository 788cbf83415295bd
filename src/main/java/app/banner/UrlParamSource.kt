/*
 * Gives four fixed string pairs; contextParams returns the same contents under a second name.
 */
package app.banner

/**
 * The query parameters that mark a page as shown inside the native wrapper, the same ones the
 * native launch URL carries.
 */
object UrlParamSource {
    /**
     * Each call builds a new read-only map, so callers never share one instance.
     */
    fun requiredParams(): Map<String, String> = mapOf(
        "deliveryPlatform" to "Native",
        "additionalContext" to "native",
        "hideMenu" to "1",
        "isWrapper" to "1"
    )

    /** The name the push deep links use for the same parameters. */
    fun contextParams(): Map<String, String> = requiredParams()
}
