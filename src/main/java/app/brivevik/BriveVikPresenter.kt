/*
 * Runs the pattern-lock state machine behind the fragment. As the pattern view's PatternCallback,
 * it checks each pattern against the rule for the current PatternMode, then advances or ends the
 * flow, and it publishes the mode and user-facing messages through two LiveData fields. Changing
 * the pattern goes from CONFIRM_CURRENT to ENTER_NEW to CONFIRM_NEW, where the first entry is held
 * in memory until it is confirmed and then submitted. AUTHORIZE and LOGIN check the stored pattern
 * and hand off to settings or login. All navigation and web view scripts go through the context
 * cast to MainWebViewActivity, which throws ClassCastException for any other Context.
 */
package app.brivevik

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config3.Config
import app.login.CheckState
import app.login.DefaultAuthRepository
import app.login.UserDataRepository
import app.login2.LoginPresenter
import app.prefs.PrefKey
import app.res.StringResources
import app.settings.SettingsPresenter
import app.navigation.FragmentHelper
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import kotlinx.coroutines.runBlocking
import pattern.view.PatternCallback

class BriveVikPresenter(
    val context: Context,
    config: Config,
    private var state: PatternMode
) : ViewModel(), PatternCallback {

    // ---------- Dependencies ----------

    private val activity: MainWebViewActivity
        get() = context as MainWebViewActivity

    /**
     * Each collaborator is built on first use from the constructor's context.
     */
    private val storage by lazy { UserDataRepository(context) }
    private val repository by lazy { DefaultAuthRepository(context) }
    private val settingsPresenter by lazy { SettingsPresenter(context, config) }
    private val loginFlow by lazy { LoginPresenter(context, config) }

    // ---------- State ----------

    private var enteredPattern = ""

    val stateLiveData = MutableLiveData(state)
    val messageLiveData = MutableLiveData<String>()

    // ---------- Message Formatting ----------

    private fun buildAttemptsMessage(attemptsLeft: String): String =
        when (state) {
            // In ENTER_NEW the count is ignored and only the length hint is shown. In other modes
            // it is formatted into the incorrect-pattern text, so code "2" fills 2 into that
            // string.
            PatternMode.ENTER_NEW -> context.resources.getString(StringResources.not_enough_connections)
            else -> context.resources.getString(StringResources.incorrect_pattern, attemptsLeft)
        }

    // ---------- Navigation ----------

    private fun closeLoginScreen(clearAll: Boolean = false) {
        val manager = activity.supportFragmentManager

        // With clearAll the whole back stack is cleared; otherwise one entry is popped
        // synchronously. In both cases the startup screen is opened afterwards.
        if (clearAll) FragmentHelper.clearBackStack(manager)
        else manager.popBackStackImmediate()

        activity.openStartupScreen()
    }

    // ---------- WebView integration ----------

    private fun hideWebLoginView() {
        // evaluateJavascript has to run on the UI thread. runOnUiThread runs the script at once
        // when already on it, and posts it otherwise.
        activity.runOnUiThread { runHideLoginViewScript(activity) }
    }

    private fun runHideLoginViewScript(mainWebView: MainWebViewActivity) {
        Log.d("WebLogs", "mojitoNative.api.hideLoginView();")
        mainWebView.binding.webView.evaluateJavascript("mojitoNative.api.hideLoginView();", null)
    }

    private fun logoutWebView() {
        activity.runOnUiThread { runLogoutScript(activity) }
    }

    private fun runLogoutScript(mainWebView: MainWebViewActivity) {
        Log.d("WebLogs", "mojitoNative.api.logout();")
        mainWebView.binding.webView.evaluateJavascript("mojitoNative.api.logout();", null)
    }

    // ---------- State handling ----------

    private fun setState(newState: PatternMode) {
        // isPatternValid and buildAttemptsMessage read the field, so it must change together
        // with the LiveData.
        state = newState
        stateLiveData.value = newState
    }

    private fun onAttemptsExhausted() {
        // The back stack is cleared before the error is shown, and the picker follows only when
        // the SDK flag is on.
        closeLoginScreen(true)
        loginFlow.showInvalidPatternError()

        if (Sdk.instance.isPickerAfterLoginEnabled) {
            activity.logoutAndShowPicker()
        }
    }

    // ---------- PatternCallback ----------

    private fun isValidPatternLength(pattern: String): Boolean =
        pattern.length in 4..9

    private fun matchesEnteredPattern(pattern: String): Boolean =
        enteredPattern == pattern

    /**
     * Reads the stored lock pattern on every call, so a newly submitted pattern is used at once.
     */
    private fun matchesCurrentPattern(pattern: String): Boolean =
        pattern == storage.getLockPattern().pinNumber

    override fun isPatternValid(pattern: String): Boolean = when (state) {
        PatternMode.CONFIRM_CURRENT,
        PatternMode.AUTHORIZE,
        PatternMode.LOGIN -> matchesCurrentPattern(pattern)

        // Checks length only, with both ends included: 3 characters fails, while 4 and 9 pass.
        PatternMode.ENTER_NEW -> isValidPatternLength(pattern)
        PatternMode.CONFIRM_NEW -> matchesEnteredPattern(pattern)
    }

    override fun onPatternComplete(pattern: String) {
        // Every completed pattern resets the attempt counter and clears the last message before
        // the step for its mode.
        repository.resetAttempts()
        messageLiveData.value = ""

        when (state) {
            PatternMode.ENTER_NEW -> {
                // The first entry lives only in this field. CONFIRM_NEW compares against it, and
                // it is cleared once saved.
                enteredPattern = pattern
                setState(PatternMode.CONFIRM_NEW)
            }

            PatternMode.CONFIRM_NEW -> {
                // The pattern is submitted, the copy in memory is cleared and the pattern login
                // method is recorded before the whole back stack is cleared.
                repository.submitPin(pattern)
                enteredPattern = ""

                storage.setUserData(storage.getUserData().copy(loginMethod = PrefKey.PATTERN_LOCK_KEY.key))

                closeLoginScreen(true)
            }

            PatternMode.CONFIRM_CURRENT -> {
                // Once the current pattern matches, the same screen moves on to entering a new one
                // without navigating.
                setState(PatternMode.ENTER_NEW)
            }

            PatternMode.AUTHORIZE -> {
                closeLoginScreen()
                settingsPresenter.showLoginMethodSelection()
            }

            PatternMode.LOGIN -> {
                loginFlow.loginWithCredentials()
                hideWebLoginView()
                closeLoginScreen()
                return
            }
        }
    }

    // ---------- Authorization check ----------

    override fun onPatternInvalid() {
        // runBlocking holds the calling thread until checkState returns, so the message or
        // navigation is settled before this callback returns.
        runBlocking {

            // While a new pattern is entered only the length hint is shown
            if (state == PatternMode.ENTER_NEW) {
                messageLiveData.value = buildAttemptsMessage("3")
                return@runBlocking
            }

            // PinCheck and PatternCheck show the remaining-attempts code. NoneCheck closes the
            // screen, and in LOGIN mode it also runs onAttemptsExhausted.
            when (val result = repository.checkState()) {
                is CheckState.PinCheck ->
                    messageLiveData.value = buildAttemptsMessage(result.code)

                is CheckState.PatternCheck ->
                    messageLiveData.value = buildAttemptsMessage(result.code)

                is CheckState.NoneCheck ->
                    when (state) {
                        PatternMode.LOGIN -> onAttemptsExhausted()
                        else -> closeLoginScreen()
                    }
            }
        }
    }

    // ---------- Pattern actions ----------

    fun onCancelClick() {
        // Each mode undoes its own work before the single closeLoginScreen call. CONFIRM_CURRENT
        // and AUTHORIZE reset attempts, LOGIN hides and logs out the web session, and ENTER_NEW
        // and CONFIRM_NEW clear the pin.
        when (state) {
            PatternMode.CONFIRM_CURRENT,
            PatternMode.AUTHORIZE -> repository.resetAttempts()

            PatternMode.LOGIN -> {
                hideWebLoginView()
                logoutWebView()
            }

            else -> repository.clearPin()
        }

        closeLoginScreen()
    }

    fun onLogoutClick() {
        val manager = activity.supportFragmentManager

        // The back stack is cleared first. closeLoginScreen then pops once more and opens the
        // startup screen, after which login state, the pin and the web session are cleared.
        FragmentHelper.clearBackStack(manager)

        closeLoginScreen()

        loginFlow.reset()
        repository.clearPin()
        logoutWebView()

        // Runs last, after the pin and web session have been cleared.
        loginFlow.showPlaytechLoginPopupIfNeeded()
    }
}
