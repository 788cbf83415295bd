package app.banner

import org.json.JSONObject

internal object ScriptBuilder {
    private val initScript: String = "mojitoNative.api.init();"

    /**
     * key and message are inserted verbatim; e.g. key "a", message "1" gives
     * "mojitoNative.postData(null, { a: 1 });".
     */
    fun postDataScript(view: String = "null", key: String, message: String): String {
        return "mojitoNative.postData($view, { $key: $message });"
    }

    /**
     * Returns a JavaScript code snippet that sets the app version for the web view.
     *
     * @param appVersion the version passed to the web view
     */
    fun setWrapperVersionScript(appVersion: String): String {
        return "mojitoNative.api.setWrapperVersion({name: \"native\", version: \"$appVersion\"});"
    }

    fun loginScript(userName: String, password: String): String {
        // JSONObject.quote escapes and wraps both values, so they stay within JavaScript string
        // literals.
        return "mojitoNative.api.login(${JSONObject.quote(userName)}, ${JSONObject.quote(password)}); console.log(\"send username\");"
    }

}
