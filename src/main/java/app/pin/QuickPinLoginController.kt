/*
 * Drives the quick-PIN login screens on top of a web-view activity. It shows QuickPinLoginFragment
 * for a chosen PinPromptState, then reacts to the outcome through handleState and
 * resolveStateMessage. The PIN lives in a lazily built repository whose check state decides
 * whether an error message or a navigation step follows. While the SDK reports the security
 * feature as enforced, flows are cut short by clearing remembered login, showing a warning dialog
 * or popping the back stack. Dismissal follows rememberMe: either the whole back stack is cleared
 * or one entry is popped, and then the startup screen opens.
 */
package app.pin

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.banner.AlertDialogHelper
import app.config3.Config
import app.navigation.FragmentHelper
import app.login.AlternateAuthRepository
import app.login.CheckState
import app.login2.LoginPresenter
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.IdRes
import app.res.StringResources
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import kotlinx.coroutines.runBlocking

class QuickPinLoginController(
    private val context: Context?,
    private val rememberMe: Boolean = true,
    private val config: Config
) : ViewModel() {
    /**
     * Set from outside through setPinAuthorized. handleState reads it only while the security
     * feature is enforced, to let a ConfirmCurrentPin through without the warning.
     */
    private var pinAuthorized = false
    /**
     * Stops showWarningDialog from opening a second dialog while one is still up.
     */
    private var warningShown = false

    /**
     * These three helpers are created from activity on first use, so a controller that never
     * touches them never builds them.
     */
    private val pinRepository by lazy { AlternateAuthRepository(activity) }
    private val prefs by lazy { PrefsManager(activity) }
    private val warningDialog by lazy { AlertDialogHelper(activity) }

    /**
     * The context must be a MainWebViewActivity: the cast runs at construction, and a null context
     * or any other type throws there.
     */
    var activity = context as MainWebViewActivity
        private set
    private var loginHelper: LoginPresenter? = null

    /**
     * Read from the repository on every access rather than cached.
     */
    val currentPin: String
        get() = pinRepository.pin.pinNumber

    /**
     * Both web-view helpers post to the UI thread, because WebView calls such as
     * evaluateJavascript must run there, and they pass no result callback.
     */
    private fun hideLoginView() {
        activity.runOnUiThread {
            Log.d("WebLogs", "mojitoNative.api.hideLoginView();")
            val js = "mojitoNative.api.hideLoginView();"
            activity.binding.webView.evaluateJavascript(js, null)
        }
    }

    private fun logoutWebView() {
        activity.runOnUiThread {
            Log.d("WebLogs", "mojitoNative.api.logout();")
            val js = "mojitoNative.api.logout();"
            activity.binding.webView.evaluateJavascript(js, null)
        }
    }

    /**
     * Replaces whatever is in the fragment container and records the transaction on the back
     * stack, so a later popBackStack in dismissLogin or handleState returns to the previous
     * screen.
     */
    private fun showFragment(fragment: Fragment) {
        activity.supportFragmentManager
            .beginTransaction()
            .replace(IdRes.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Inserts remaining into the attempts message, so "2" yields "...you have 2 more attempts
     * remaining...". The English text is used only when context is null.
     */
    private fun buildIncorrectPinMessage(remaining: String): String {
        return context?.resources?.getString(StringResources.incorrect_pin_attempts, remaining)
            ?: "Incorrect PIN, you have $remaining more attempts remaining before your PIN will be reset"
    }

    /**
     * Reached from resolveStateMessage when no check remains for EnterCurrentPin. It clears
     * navigation, shows the invalid-PIN error through a new LoginPresenter, then clears the stored
     * PIN.
     */
    private fun startLoginFlow() {
        if (context == null) return
        FragmentHelper.clearBackStack(activity.supportFragmentManager)
        loginHelper = LoginPresenter(context, config)
        loginHelper?.showInvalidPinError()
        refreshPinState()
    }

    /**
     * Logs out and shows the picker, writes false to the remember-me preference, then clears the
     * back stack.
     */
    private fun clearRememberMe() {
        activity.logoutAndShowPicker()
        prefs.put(PrefKey.OPAP_REMEMBER_ME, false)
        FragmentHelper.clearBackStack(activity.supportFragmentManager)
    }

    fun dismissLogin() {
        // With rememberMe the whole stack is cleared; otherwise only the top entry is popped,
        // which is the last fragment pushed by showFragment.
        if (rememberMe) {
            FragmentHelper.clearBackStack(activity.supportFragmentManager)
        } else {
            activity.supportFragmentManager.popBackStack()
        }
        activity.openStartupScreen()
    }

    /**
     * Always clears the stored PIN; while the security feature is enforced it also drops
     * remembered login.
     */
    fun refreshPinState() {
        pinRepository.clearPin()
        if (Sdk.isSecurityFeatureEnforced()) {
            clearRememberMe()
        }
    }

    fun submitPin(pin: String) {
        pinRepository.submitPin(pin)
    }

    fun setPinAuthorized(authorized: Boolean) {
        pinAuthorized = authorized
    }

    fun showQuickPinLogin() {
        val fragment = QuickPinLoginFragment(PinPromptState.SetupNewPin(context), this).newInstance() as QuickPinLoginFragment
        fragment.setEnabled(rememberMe)
        showFragment(fragment)
    }

    fun showQuickPinLoginWithCallback(onComplete: (Boolean) -> Unit) {
        val fragment = QuickPinLoginFragment(PinPromptState.SetupNewPin(context), this).newInstance() as QuickPinLoginFragment
        fragment.setEnabled(rememberMe)
        fragment.setResultCallback(onComplete)
        showFragment(fragment)
    }

    fun showWarningDialog() {
        // Keeps dialogs from stacking. Either button closes the dialog and resets the flag.
        if (warningShown) return
        warningShown = true
        // Only the confirm button also clears remembered login.
        warningDialog.show(
            activity.resources.getString(StringResources.warning),
            activity.resources.getString(StringResources.security_feature_popup),
            activity.resources.getString(StringResources.security_feature_confirm),
            activity.resources.getString(StringResources.cancel),
            positiveButtonCompletion = {
                clearRememberMe()
                warningShown = false
            },
            negativeButtonCompletion = { warningShown = false }
        )
    }

    fun handleState(state: PinPromptState) {
        // Under enforcement there is no refresh and no dismissLogin. For example, an authorized
        // ConfirmCurrentPin or any SetupNewPin just pops one back stack entry.
        if (Sdk.isSecurityFeatureEnforced()) {
            // Entering the current PIN keeps the prompt open; an unauthorized confirmation asks for the warning first
            when (state) {
                is PinPromptState.EnterCurrentPin -> return
                is PinPromptState.ConfirmCurrentPin -> if (!pinAuthorized) {
                    showWarningDialog()
                    return
                }
                else -> {}
            }
            activity.supportFragmentManager.popBackStack()
            return
        }
        // Both confirm-current states keep the stored PIN. For example, SetupNewPin clears it,
        // ConfirmCurrentPin keeps it, and EnterCurrentPin takes the web-view branch instead.
        val shouldRefresh =
            state !is PinPromptState.ConfirmCurrentPinAuthorized &&
                state !is PinPromptState.ConfirmCurrentPin
        if (state is PinPromptState.EnterCurrentPin) {
            hideLoginView()
            logoutWebView()
        } else if (shouldRefresh) {
            refreshPinState()
        }
        // Every state reaches this once enforcement is off.
        dismissLogin()
    }

    /**
     * The back stack is cleared and dismissLogin runs before the enforcement check, so the startup
     * screen opens even when the warning dialog then stops the rest.
     */
    fun startSession() {
        FragmentHelper.clearBackStack(activity.supportFragmentManager)
        dismissLogin()
        if (Sdk.isSecurityFeatureEnforced()) {
            showWarningDialog()
            return
        }
        // Without enforcement, a fresh LoginPresenter starts password login, and then the stored
        // PIN is cleared and the web view is logged out.
        loginHelper = LoginPresenter(activity, config)
        loginHelper?.startPasswordLogin()
        pinRepository.clearPin()
        logoutWebView()
        loginHelper?.showPlaytechLoginPopupIfNeeded()
    }

    fun showConfirmCurrentPin(onComplete: (Boolean) -> Unit) {
        // The wrapper resets the attempt count before the caller's callback runs, whatever Boolean
        // it carries.
        val state = PinPromptState.ConfirmCurrentPin(context, {
            pinRepository.resetAttempts()
            onComplete(it)
        })
        val fragment = QuickPinLoginFragment(state, this).newInstance() as QuickPinLoginFragment
        fragment.setEnabled(rememberMe)
        showFragment(fragment)
    }

    /**
     * Uses the same reset-then-forward wrapper as showConfirmCurrentPin. The different state type
     * makes handleState skip the PIN refresh and makes resolveStateMessage dismiss instead of
     * calling back.
     */
    fun showAuthorizedPin(onComplete: (Boolean) -> Unit) {
        val state = PinPromptState.ConfirmCurrentPinAuthorized(context, {
            pinRepository.resetAttempts()
            onComplete(it)
        })
        val fragment = QuickPinLoginFragment(state, this).newInstance() as QuickPinLoginFragment
        fragment.setEnabled(rememberMe)
        showFragment(fragment)
    }

    fun resolveStateMessage(state: PinPromptState): String? {
        // runBlocking holds the calling thread until checkState returns.
        return runBlocking {
            val resultState = pinRepository.checkState()
            // A pending PIN or pattern check returns the attempts message built from its code.
            // NoneCheck takes a navigation step chosen by state and then returns null.
            when (resultState) {
                is CheckState.PinCheck -> buildIncorrectPinMessage(resultState.code)
                is CheckState.PatternCheck -> buildIncorrectPinMessage(resultState.code)
                is CheckState.NoneCheck -> {
                    when (state) {
                        is PinPromptState.EnterCurrentPin -> {
                            startLoginFlow()
                        }
                        is PinPromptState.ConfirmCurrentPinAuthorized -> {
                            dismissLogin()
                        }
                        is PinPromptState.ConfirmCurrentPin -> {
                            // Reports failure through the wrapper built in showConfirmCurrentPin,
                            // which resets the attempts first.
                            state.didAuthorize(false)
                        }
                        else -> {
                            refreshPinState()
                            dismissLogin()
                        }
                    }
                    null
                }
            }
        }
    }

    /**
     * On success, attempts are reset and loginWithCredentials runs on a new LoginPresenter. The
     * login view in the page is hidden before dismissal.
     */
    fun completePinLogin() {
        pinRepository.resetAttempts()
        LoginPresenter(activity, config).loginWithCredentials()
        hideLoginView()
        dismissLogin()
    }

    /**
     * handleState answers this state by hiding the login view and logging out the web view.
     */
    fun showEnterCurrentPin() {
        showFragment(QuickPinLoginFragment(PinPromptState.EnterCurrentPin(context), this).newInstance())
    }
}
