/*
 * Turns a command URL's query string into a map from keys to decoded values.
 */
package deeplink

import java.net.URLDecoder

object QueryParams {
    /**
     * The query of a command URL such as "htcmd:name?a=1&b=x%20y" as a map, values URL-decoded;
     * a key without "=" maps to null.
     */
    fun parse(url: String): Map<String, String?> =
        url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            // Example: "a=1&b=x%20y&c" gives a=1, b=x y and c=null; a repeated key keeps its last
            // value, and with no "?" the map is empty.
            key to if (pair.contains('=')) decode(pair.substringAfter('=')) else null
        }

    private fun decode(value: String): String =
        try {
            URLDecoder.decode(value, "UTF-8")
        } catch (e: IllegalArgumentException) {
            value
        }
}
