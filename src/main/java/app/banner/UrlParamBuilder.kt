package app.banner

import android.net.Uri

/**
 * Appends the query parameters required by [UrlParamSource] to a URL and
 * checks whether a URL already carries them.
 *
 */
object UrlParamBuilder {

    fun appendRequiredParams(url: String): Uri {
        var uri = Uri.parse(url)
        for ((key, value) in UrlParamSource.requiredParams()) {
            // Appends only when the value differs; an existing key with another value is replaced,
            // not repeated.
            if (uri.getQueryParameter(key) != value) {
                val builder = uri.buildUpon().clearQuery()
                uri.queryParameterNames.filter { it != key }
                    .forEach { name -> uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) } }
                uri = builder.appendQueryParameter(key, value).build()
            }
        }
        return uri
    }

    fun hasRequiredParams(url: String): Boolean {
        val uri = Uri.parse(url)
        return UrlParamSource.requiredParams().all { (key, value) ->
            uri.getQueryParameter(key) == value
        }
    }
}
