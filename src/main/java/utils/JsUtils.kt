/*
 * buildValueScript passes expression through unquoted, while buildTokenScript first makes the
 * token a quoted, escaped JSON string literal.
 */
package utils

import app.banner.ScriptBuilder
import org.json.JSONObject

/** Scripts that hand values from the page or the app to the page's native API. */
object JsUtils {
    fun buildValueScript(key: String, expression: String): String =
        ScriptBuilder.postDataScript(key = key, message = expression)

    fun buildTokenScript(token: String): String =
        ScriptBuilder.postDataScript(key = "token", message = JSONObject.quote(token))
}
