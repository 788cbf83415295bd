/*
 * Push action kinds: none, load in the web view, or open externally.
 */
package deeplink

enum class DeepLinkType { NONE, DEEPLINK, EXTERNAL_BROWSER }
