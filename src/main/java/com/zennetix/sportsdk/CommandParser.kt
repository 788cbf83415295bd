/*
 * Turns command strings containing "htcmd:<name>" into typed Command objects, and builds
 * JavaScript snippets for a WebView page. parse tests the string against a fixed, ordered list of
 * command names, reads arguments through QueryParams, and for portal events asks Sdk.registry()
 * whether a bet type and its parameter keys are known. Input that matches nothing, or fails those
 * checks, becomes UnknownCommand holding the raw text rather than null. JsBridge goes the other
 * way: it escapes its string arguments and splices them into calls on page-side objects, and
 * checkLoggedIn evaluates one expression and turns the result into a Boolean.
 */
package com.zennetix.sportsdk

import deeplink.ParamKey
import deeplink.filterNonNull
import android.webkit.WebView
import com.zennetix.sportsdk.CommandParser.Command.*
import deeplink.QueryParams

object CommandParser {

    /**
     * Sealed, so a when over a Command can be exhaustive without an else branch; each subclass is
     * the result of one branch of parse.
     */
    sealed class Command {

        // -------------------------------------------------------------------
        // LoginSuccess
        // -------------------------------------------------------------------

        class LoginSuccess(
            val userId: String?,
            val username: String?,
            val allowedMethods: String?
        ) : Command() {

            companion object {}

            /**
             * Value equality over all three nullable fields, so two LoginSuccess objects built
             * from the same query compare equal; the other Command subclasses here, apart from
             * EnableBiometrics, keep identity equality, so two separate PortalReady() instances
             * are not equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LoginSuccess) return false

                if (userId != other.userId) return false
                if (username != other.username) return false
                if (allowedMethods != other.allowedMethods) return false

                return true
            }

            /**
             * Kept in step with equals: null fields count as 0 and each field is folded in with
             * the usual 31 multiplier, so equal objects always hash the same.
             */
            override fun hashCode(): Int {
                var result = userId?.hashCode() ?: 0
                result = 31 * result + (username?.hashCode() ?: 0)
                result = 31 * result + (allowedMethods?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String =
                "LoginSuccess(userId=$userId, username=$username, allowedMethods=$allowedMethods)"
        }

        // -------------------------------------------------------------------
        // PortalReady
        // -------------------------------------------------------------------

        class PortalReady : Command() {
            companion object
        }

        class SportsbookReady : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // BiometricAuthentication
        // -------------------------------------------------------------------

        class BiometricAuthentication : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // EnableBiometrics
        // -------------------------------------------------------------------

        class BiometricsEnabled : Command() {
            companion object
        }

        class EnableBiometrics(val username: String?, val password: String?) : Command() {

            companion object {}

            /**
             * Compares username and password by value, null matching only null.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is EnableBiometrics) return false

                if (username != other.username) return false
                if (password != other.password) return false

                return true
            }

            /**
             * With both fields null the result is 0; otherwise username's hash times 31 plus
             * password's hash.
             */
            override fun hashCode(): Int {
                var result = username?.hashCode() ?: 0
                result = 31 * result + (password?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String =
                "UserCredentials(username=$username, password=$password)"
        }

        // -------------------------------------------------------------------
        // Logout
        // -------------------------------------------------------------------

        class Logout(val reason: LogoutReason) : Command() {

            /**
             * The value string is the exact text matched against the "type" query parameter in
             * parse; the comparison is case-sensitive.
             */
            enum class LogoutReason(val value: String) {
                Manual("manual"),
                Automatic("automatic"),
                SessionExpired("sessionExpired"),
                Terminated("terminated")
            }

            companion object
        }

        // -------------------------------------------------------------------
        // AuthenticationReset
        // -------------------------------------------------------------------

        class AuthenticationReset : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // Navigate
        // -------------------------------------------------------------------

        class Navigate(val path: String?, val urlType: UrlType) : Command() {

            /**
             * As with LogoutReason, value is the wire text for the "type" parameter; any other
             * text makes parse return UnknownCommand instead of a Navigate.
             */
            enum class UrlType(val value: String) {
                Relative("relative"),
                External("external")
            }

            companion object
        }

        // -------------------------------------------------------------------
        // BetPlaced
        // -------------------------------------------------------------------

        class BetPlaced(val betType: String?, val params: Map<ParamKey, String>?) : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // RegisterSuccess
        // -------------------------------------------------------------------

        class RegisterSuccess(val userId: String?, val username: String?) : Command() {
            companion object
        }

        class DepositFirst(val userId: String?, val amount: String?, val currency: String?) :
            Command() {
            companion object
        }

        class DepositMade(val userId: String?, val amount: String?, val currency: String?) :
            Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // Deposit
        // -------------------------------------------------------------------

        class Deposit(val url: String?) : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // OpenSelectStateScreen
        // -------------------------------------------------------------------

        class OpenSelectStateScreen : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // OpenAppSettings
        // -------------------------------------------------------------------

        class OpenAppSettings : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // OpenCustomTab
        // -------------------------------------------------------------------

        class OpenCustomTab(val path: String?) : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // GeofencingSupported
        // -------------------------------------------------------------------

        class GeofencingSupported : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // GeofencingRequest
        // -------------------------------------------------------------------
        class GeofencingRequest(
            val provider: String,
            val license: String,
            val transactionId: String,
            val userId: String,
            val identifierType: String
        ) : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // Download
        // -------------------------------------------------------------------
        class Download(
            val url: String,
            val name: String,
            val mime: String
        ) : Command() {
            companion object
        }

        // -------------------------------------------------------------------
        // UserConsent
        // -------------------------------------------------------------------
        class UserConsent : Command() {
            companion object
        }

        class CheckSso : Command()

        class Ping : Command()

        class SessionExpired : Command()

        class FlushCookies : Command()

        /**
         * Carries the whole original command string so a caller can log or forward what could not
         * be matched.
         */
        class UnknownCommand(val request: String) : Command()
    }

    /**
     * Each branch uses contains, so the command name may appear anywhere in the string and the
     * first branch in this order that matches wins; matching is case-sensitive, which is why open
     * app settings is checked in two spellings while names such as registersuccess and
     * geofencingsupported match only in lower case.
     */
    fun parse(cmd: String): Command {
        return when {
            cmd.contains("htcmd:portalReady") ->
                PortalReady()
            cmd.contains("htcmd:sportsbookReady") ->
                SportsbookReady()
            cmd.contains("htcmd:authentication/processBiometricAuthentication") ->
                BiometricAuthentication()
            cmd.contains("htcmd:authentication/biometricsEnabled") ->
                BiometricsEnabled()
            cmd.contains("htcmd:authentication/reset") ->
                AuthenticationReset()
            cmd.contains("htcmd:openappsettings") || cmd.contains("htcmd:openAppSettings") ->
                OpenAppSettings()
            // QueryParams.parse runs once per field here; a missing key gives null for that field,
            // not an error.
            cmd.contains("htcmd:registersuccess") -> {
                RegisterSuccess(QueryParams.parse(cmd)["userId"], QueryParams.parse(cmd)["username"])
            }
            // All three deposit values stay as raw strings or null; no number or currency check is
            // done here.
            cmd.contains("htcmd:madeFirstDeposit") -> {
                val queryParams = QueryParams.parse(cmd)

                DepositFirst(
                    queryParams["userId"],
                    queryParams["amount"],
                    queryParams["currency"]
                )
            }
            cmd.contains("htcmd:openSelectStateScreen") ->
                OpenSelectStateScreen()
            cmd.contains("htcmd:madeDeposit") -> {
                val queryParams = QueryParams.parse(cmd)

                DepositMade(
                    queryParams["userId"],
                    queryParams["amount"],
                    queryParams["currency"]
                )
            }
            // path is passed on unchecked and may be null if the parameter is absent.
            cmd.contains("htcmd:openCustomTab") -> {
                val queryParams = QueryParams.parse(cmd)
                OpenCustomTab(queryParams["path"])
            }
            // Dispatches on the "event" parameter: the two deposit names map to the deposit
            // commands, "Place Bet Successful" and any other non-empty value are treated as bets,
            // and a missing or empty event gives UnknownCommand.
            cmd.contains("htcmd:portalEvent") -> {
                val queryParams = QueryParams.parse(cmd)

                // Same fields and classes as the madeFirstDeposit and madeDeposit branches, so a
                // deposit reported by either route yields an equal-shaped command.
                if (queryParams["event"] == "depositFirst") {
                    DepositFirst(
                        queryParams["userId"],
                        queryParams["amount"],
                        queryParams["currency"]
                    )
                } else if (queryParams["event"] == "depositCompleted") {
                    DepositMade(
                        queryParams["userId"],
                        queryParams["amount"],
                        queryParams["currency"]
                    )
                } else if (queryParams["event"] == "Place Bet Successful") {
                    // For this event the bet type comes from betly_bet_type, not from the event
                    // text itself.
                    val betType = queryParams["betly_bet_type"]
                    // eventType is only checked for null; a type the registry cannot resolve turns
                    // the whole command into UnknownCommand.
                    val eventType = Sdk.registry().resolveType(betType)

                    if (betType == null || eventType == null) {
                        UnknownCommand(cmd)
                    } else {
                        // The two routing keys are removed, every remaining key is mapped through
                        // resolveTarget, and filterNonNull produces the Map<ParamKey, String> that
                        // BetPlaced needs; if two keys resolve to the same target, mapKeys keeps
                        // the later entry's value.
                        BetPlaced(
                            betType,
                            queryParams
                                .filter { (key, _) -> key != "event" && key != "betly_bet_type" }
                                .mapKeys { (key, _) -> Sdk.registry().resolveTarget(key) }
                                .let(::filterNonNull)
                        )
                    }

                } else if (queryParams["event"]?.isNotEmpty() == true) {
                    // Reached only for non-empty events other than the three named above, so the
                    // event name doubles as the bet type; here only "event" is dropped from the
                    // forwarded parameters.
                    val betType = queryParams["event"]
                    val eventType = Sdk.registry().resolveType(betType)

                    if (betType == null || eventType == null) {
                        UnknownCommand(cmd)
                    } else {
                        BetPlaced(
                            betType,
                            queryParams
                                .filter { (key, _) -> key != "event" }
                                .mapKeys { (key, _) -> Sdk.registry().resolveTarget(key) }
                                .let(::filterNonNull)
                        )
                    }
                } else {
                    UnknownCommand(cmd)
                }
            }
            cmd.contains("htcmd:loginsuccess") -> {
                val queryParams = QueryParams.parse(cmd)

                LoginSuccess(
                    queryParams["userId"],
                    queryParams["username"],
                    queryParams["allowedMethods"]
                )
            }
            // The password field is filled from the "pin" parameter, not from a parameter named
            // password.
            cmd.contains("htcmd:authentication/enableBiometrics") -> {
                val queryParams = QueryParams.parse(cmd)
                EnableBiometrics(queryParams["username"], queryParams["pin"])
            }
            // The reason is looked up by exact value: type=sessionExpired gives SessionExpired,
            // while a missing type or one like "SessionExpired" with a capital S falls back to
            // Manual, so a logout command is never rejected.
            cmd.contains("htcmd:logout") -> {
                val queryParams = QueryParams.parse(cmd)
                val reason = queryParams["type"]?.let { type ->
                    Logout.LogoutReason.values().find { it.value == type }
                }
                if (reason != null) {
                    Logout(reason)
                } else {
                    Logout(Logout.LogoutReason.Manual)
                }
            }
            // Unlike logout, an unknown or missing type is not defaulted: type=external&path=x
            // gives Navigate("x", External), while type=External gives UnknownCommand.
            cmd.contains("htcmd:navigate") -> {
                val queryParams = QueryParams.parse(cmd)
                val urlType = Navigate.UrlType.values().find {
                    it.value == queryParams["type"]
                }

                urlType?.let {
                    Navigate(
                        path = queryParams["path"],
                        urlType = it
                    )
                } ?: UnknownCommand(cmd)
            }
            cmd.contains("htcmd:geofencingsupported") -> {
                GeofencingSupported()
            }
            // Every field falls back to an empty string so the non-null constructor always
            // succeeds; the user id prefers "userID" and only then tries "userId".
            cmd.contains("htcmd:geofencingrequest") -> {
                GeofencingRequest(
                    QueryParams.parse(cmd)["provider"] ?: "",
                    QueryParams.parse(cmd)["license"] ?: "",
                    QueryParams.parse(cmd)["transactionID"] ?: "",
                    QueryParams.parse(cmd)["userID"] ?: QueryParams.parse(cmd)["userId"] ?: "",
                    QueryParams.parse(cmd)["identifierType"] ?: ""
                )
            }
            // Checked after madeDeposit and madeFirstDeposit; url may be null when the parameter
            // is absent.
            cmd.contains("htcmd:deposit") -> {
                val queryParams = QueryParams.parse(cmd)

                Deposit(queryParams["url"])
            }
            // Missing url, name or mime become empty strings rather than failing the parse.
            cmd.contains("htcmd:download") -> {
                val queryParams = QueryParams.parse(cmd)
                Download(
                    queryParams["url"] ?: "",
                    queryParams["name"] ?: "",
                    queryParams["mime"] ?: ""
                )
            }
            cmd.contains("htcmd:checkSso") ->
                CheckSso()
            cmd.contains("htcmd:ping") ->
                Ping()
            cmd.contains("htcmd:sessionExpired") ->
                SessionExpired()
            cmd.contains("htcmd:flushCookies") ->
                FlushCookies()
            // Only the command name matters here; UserConsent carries no fields.
            cmd.contains("htcmd:userConsent") -> {
                val queryParams = QueryParams.parse(cmd)
                UserConsent()
            }
            else ->
                UnknownCommand(cmd)
        }
    }

    /**
     * Stateless helpers; apart from checkLoggedIn, each returns script text and leaves evaluating
     * it to the caller.
     */
    object JsBridge {
        /**
         * Returns the object itself, so Java callers can reach it through getInstance().
         */
        val instance: JsBridge get() = this

        /** The Playtech page takes the stored credentials through its biometrics handler. */
        fun loginScript(username: String, password: String): String = biometricAuthScript(username, password)

        // Escapes a value for use inside a single-quoted JavaScript string literal
        private fun escapeJs(value: String): String = value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")

        /**
         * String?.toBoolean() is true only for "true" in any letter case, so a null result or any
         * other JSON text from the page counts as false.
         */
        private fun invokeWithBoolean(completion: (Boolean) -> Unit, value: String?) {
            completion(value.toBoolean())
        }

        /**
         * The completion runs from evaluateJavascript's callback, not before this method returns.
         */
        fun checkLoggedIn(webView: WebView, completion: (Boolean) -> Unit) {
            webView.evaluateJavascript("Playtech.API.auth.isLoggedIn") { value: String? ->
                invokeWithBoolean(completion, value)
            }
        }

        /**
         * The page handler takes the password before the username, so the two arguments are
         * swapped in the generated call; both are escaped so quotes or line breaks in them cannot
         * end the string literal.
         */
        fun biometricAuthScript(username: String, password: String) =
            "biometricsHandler.processBiometricAuthentication(true, '${escapeJs(password)}', '${escapeJs(username)}');"

        /**
         * The push token is sent under the page-side key pushId; all four values go through
         * escapeJs before being spliced into the object literal.
         */
        fun pushRegistrationScript(
            applicationId: String,
            deviceId: String,
            pushToken: String,
            deviceType: String
        ): String {
            var script = "Playtech.API.server.registerPushApplication({application: '" +
                    escapeJs(applicationId) + "', deviceId: '" +
                    escapeJs(deviceId) + "', pushId: '" +
                    escapeJs(pushToken) + "', deviceType: '" +
                    escapeJs(deviceType) + "'});"
            // Prints a banner and the full script to standard output before returning it.
            System.out.println("----------------------------------Playtech.API.server.send---------------------------------")
            println(script)
            return script
        }

        /**
         * errorCode is an Int and goes in as a bare number literal, so only the two strings need
         * escaping.
         */
        fun geofencingErrorScript(transactionId: String, errorCode: Int, message: String) =
            "window.geofencingHandler.error('${escapeJs(transactionId)}',$errorCode,'${escapeJs(message)}');"

        /**
         * The geo packet is passed as one escaped string argument; no parsing or size check is
         * done here.
         */
        fun geofencingPacketScript(transactionId: String, geoPacket: String) =
            "window.geofencingHandler.geopacket('${escapeJs(transactionId)}','${escapeJs(geoPacket)}');"
    }
}
