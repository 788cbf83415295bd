package deeplink

/**
 * What a tapped push asks for: load url in the web view (DEEPLINK), open it outside the app
 * (EXTERNAL_BROWSER), or nothing (NONE, url null).
 */
data class DeepLinkResult(val type: DeepLinkType, val url: String?)
