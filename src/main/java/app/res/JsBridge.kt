/*
 * Receives JSON messages posted by page script, parses them with Gson into MessageFromApi, wraps
 * them and turns their fields into calls on the NativeListener and EventHandler that JsBridge
 * delegates to. Until a message carries a recognised login state other than Unknown, only the
 * initial login state and the mojito version are read. After that the bridge counts as
 * initialized, and every message except "events-received" goes through login, view, error and
 * language handling, in that order. The last accepted login state is kept so that repeated states
 * fire no callbacks.
 */
package app.res

import android.util.Log
import android.webkit.JavascriptInterface
import app.banner.MessageWrapper
import app.prefs.PrefKey
import com.zennetix.sportsdk.ApiLoginState
import com.zennetix.sportsdk.ApiLogoutReason
import com.zennetix.sportsdk.NativeListener
import com.zennetix.sportsdk.Sdk
import com.zennetix.sportsdk.ViewType
import com.zennetix.sportsdk.utils.MessageFromApi
import com.google.gson.Gson

/**
 * Because of interface delegation, every listener or handler callback called here (onLogout,
 * onLanguageChanged, setRememberMe and the rest) runs on the objects passed in, and the bridge
 * only decides which one to call.
 */
class JsBridge(
    private val delegate: NativeListener,
    private val eventHandler: EventHandler
) : NativeListener by delegate, EventHandler by eventHandler {
    /**
     * Stays false until handleInitialLoginState accepts a state and is never reset, so the initial
     * path runs only until the first accepted state.
     */
    private var initialized = false
    private var authToken = "0"
    /**
     * Holds the last accepted state so handleLoginState can drop repeats; for example, two
     * LoggedIn messages in a row produce only one onLoggedIn.
     */
    private var loginState: ApiLoginState = ApiLoginState.Unknown
    private val gson = Gson()
    /**
     * A blank message or code is skipped, so a payload that carries only an error code calls just
     * onErrorCode.
     */
    private fun handleError(wrapper: MessageWrapper) {
        val errorMessage = wrapper.data?.errorMessage ?: ""
        val errorCode = wrapper.data?.errorCode ?: ""
        if (errorMessage.isNotEmpty()) {
            onErrorMessage(errorMessage)
        }
        if (errorCode.toString().length > 0) {
            onErrorCode(errorCode.toString())
        }
    }
    private fun handleMessage(json: String) {
        // Gson throws on malformed JSON, and nothing in this class catches it.
        val message = gson.fromJson(
            json,
            MessageFromApi::class.java
        )
        Log.d("API MESSAGE HANDLER", "MESSAGE: $message")
        val wrapper = MessageWrapper(message)
        // Before initialization, the view, error and language fields of a message are dropped, not
        // queued.
        if (!this.initialized) {
            handleInitialLoginState(wrapper)
            handleMojitoVersion(wrapper)
            return
        }
        if (wrapper.type == "events-received") {
            return
        }
        handleLoginState(wrapper)
        handleViewState(wrapper)
        handleError(wrapper)
        handleLanguages(wrapper)
    }
    private fun handleLanguages(wrapper: MessageWrapper) {
        wrapper.data?.language?.let {
            onLanguageChanged(
                PrefKey.LANGUAGE,
                it
            )
        }
        wrapper.data?.selectedLanguage?.let {
            onLanguageChanged(
                PrefKey.SELECTED_LANGUAGE,
                it
            )
        }
        wrapper.data?.defaultLanguage?.let {
            onLanguageChanged(
                PrefKey.DEFAULT_LANGUAGE,
                it
            )
        }
    }
    private fun handleLoginState(wrapper: MessageWrapper) {
        val rawLoginState = wrapper.data?.loginState ?: return
        // Under token login a raw LOGGED_OUT calls onLogout before the state is mapped or compared
        // with the stored one, so it fires even when the stored state is already LoggedOut.
        if (Sdk.instance.usesTokenLogin() && rawLoginState == "LOGGED_OUT") {
            onLogout(ApiLogoutReason.ManualLogout)
        }
        // A raw value that matches no ApiLoginState returns here and leaves the stored state
        // unchanged.
        val loginState =
            ApiLoginState.values().firstOrNull { it.rawValue == rawLoginState } ?: return
        if (loginState == ApiLoginState.Unknown) {
            return
        }
        if (loginState == this.loginState) {
            return
        }
        this.loginState = loginState
        when (loginState) {
            ApiLoginState.LoggedIn -> {
                // A missing session token is stored as an empty string.
                val authToken = wrapper.data?.sessionToken ?: ""
                if (Sdk.instance.usesTokenLogin()) {
                    this.authToken = authToken
                    this.onLoggedIn()
                } else {
                    this.onUserId(wrapper.data?.userId)
                    if (Sdk.instance.sendsSessionData()) {
                        this.onSessionData(wrapper.data)
                    }
                }
            }
            ApiLoginState.LoggedOut -> {
                // An absent or unknown logoutReason matches no case, so only the token-login
                // branch below can then call onLogout.
                val reason =
                    ApiLogoutReason.values().firstOrNull { it.rawValue == wrapper.data?.logoutReason }
                when (reason) {
                    ApiLogoutReason.ManualLogout -> {
                        this.onLogout(ApiLogoutReason.ManualLogout)
                    }
                    ApiLogoutReason.AutoLogoutByInactivity -> {
                        this.onLogout(ApiLogoutReason.AutoLogoutByInactivity)
                    }
                    ApiLogoutReason.SessionExpired -> {
                        this.onLogout(ApiLogoutReason.SessionExpired)
                    }
                    ApiLogoutReason.SessionInvalid -> {
                        this.onLogout(ApiLogoutReason.SessionInvalid)
                    }
                    else -> {}
                }
                if (Sdk.instance.usesTokenLogin()) {
                    this.onLogout(ApiLogoutReason.ManualLogout)
                }
            }
            else -> {}
        }
    }
    private fun handleMojitoVersion(wrapper: MessageWrapper) {
        wrapper.data?.mojitoVersion
            ?.let { this.onMojitoVersion(it) }
    }
    /**
     * Login and settings views report their open flag only when isViewOpen is present, while
     * custom-view messages pass on their whole data whether or not that flag is set.
     */
    private fun handleViewState(wrapper: MessageWrapper) {
        val type = wrapper.type ?: return
        val opened = wrapper.data?.isViewOpen
        if (opened != null) {
            if (type == ViewType.LoginView.rawValue) {
                this.onLoginViewChanged(opened)
            } else if (type == ViewType.SettingsView.rawValue) {
                this.onSettingsViewChanged(opened)
            }
        }
        if (type == ViewType.CustomView.rawValue) {
            this.onCustomViewMessage(wrapper.data)
        }
    }
    /**
     * Unlike handleLoginState, this records the state without comparing it and always announces
     * it, first through onLoginStateChanged and then through onLoginViewRequested.
     */
    private fun handleInitialLoginState(wrapper: MessageWrapper) {
        val rawLoginState = wrapper.data?.loginState ?: return
        val loginState =
            ApiLoginState.values().firstOrNull { it.rawValue == rawLoginState } ?: return
        if (loginState == ApiLoginState.Unknown) {
            return
        }
        this.loginState = loginState
        initialized = true
        this.onLoginStateChanged(loginState)
        this.onLoginViewRequested()
    }
    /**
     * Page script calls this on a WebView background thread rather than the main thread, so every
     * callback reached through handleMessage runs on that thread too.
     */
    @JavascriptInterface
    fun postMessage(msg: String) {
        handleMessage(msg)
    }
    @JavascriptInterface
    fun rememberMe(remember: Boolean) {
        setRememberMe(remember)
    }
}
