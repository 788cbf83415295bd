/*
 * Drives the settings flow of a web view activity: it pushes native screens into the activity's
 * container, shows a security warning and biometric errors, and tells the web page to close its
 * settings panel. Helpers for login, preferences, dialogs, session data and the settings fragment
 * are built lazily on first use and then kept for the presenter's lifetime. Every screen change
 * replaces the container's content and adds a back-stack entry, so the back button returns to the
 * previous screen. Fragments that call back through SettingsListener route validation requests to
 * showAccountValidation.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.banner.AlertDialogHelper
import app.config3.Config
import app.login.UserDataRepository
import app.login2.LoginPresenter
import app.login3.LoginMethodsSelectionFragment
import app.brivevik.BriveVikFragment
import app.brivevik.PatternMode
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.AnimRes
import app.res.IdRes
import app.res.StringRes
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.push_notifications.PushHandler

class SettingsPresenter(
    private val context: Context,
    private val config: Config
) : SettingsListener {
    /**
     * The context must be a MainWebViewActivity; any other context makes construction fail with a
     * ClassCastException.
     */
    private val activity = context as MainWebViewActivity

    private val accountInteractor = lazy { LoginPresenter(context, config) }
    private val preferences = lazy { PrefsManager(context) }
    private val dialogManager = lazy { AlertDialogHelper(activity) }
    private val sessionManager = lazy { UserDataRepository(context) }
    /**
     * Because this is lazy, one SettingsFragment instance is reused each time settings are shown.
     */
    private val settingsFragment = lazy { SettingsFragment(activity, this) }

    fun showSecurityWarning() {
        showSecurityWarningDialog()
    }

    private fun showSecurityWarningDialog() {
        // Only the positive button has an action, which calls logoutAndShowPicker on the activity.
        getDialogManager().show(
            title = activity.getString(StringRes.warning),
            message = activity.getString(StringRes.securityFeaturePopup),
            positiveButtonText = activity.getString(StringRes.securityFeatureConfirm),
            negativeButtonText = activity.getString(StringRes.cancel),
            positiveButtonCompletion = {
                activity.logoutAndShowPicker()
            }
        )
    }

    fun openPushSettings() {
        PushHandler.getOrCreate(activity, config).showPushPreferences()
    }

    private fun showSettingsFragment() {
        // The same enter and exit animations are passed for both push and pop, so pressing back
        // replays them.
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AnimRes.enterAnim, AnimRes.exitAnim,
                AnimRes.enterAnim, AnimRes.exitAnim
            )
            .replace(IdRes.container, getSettingsFragment().withArguments())
            .addToBackStack("SettingsFragment")
            .commit()
    }

    private fun dismissSettings() {
        // Removes the native fragment first, then asks the web page to hide its own settings
        // panel, so both layers close.
        getSettingsFragment().removeFragment(context)
        hideSettingsOnUi()
    }

    private fun getAccountInteractor(): LoginPresenter {
        return accountInteractor.value
    }

    private fun getDialogManager(): AlertDialogHelper {
        return dialogManager.value
    }

    private fun getPreferences(): PrefsManager {
        return preferences.value
    }

    fun showError(errorCode: Int?,
                  errorMessage: String) {
        val loginPresenter = getAccountInteractor()
        // A retry from the biometric error handler closes settings entirely rather than retrying
        // in place.
        loginPresenter.handleBiometricError(
            errorCode,
            errorMessage,
            onRetry = {
                dismissSettings()
            }
        )
    }

    // Opens another fragment/dialog 'AccountValidationFragment'
    // with a message.
    fun showAccountValidation(message: String? = null) {
        // Scans existing fragments for one whose arguments hold the account validation key,
        // treating fragments without arguments as an empty bundle. On a match the message is
        // handed to that fragment and a second copy is never pushed.
        activity.supportFragmentManager.fragments.forEach { fragment ->
            val arguments = fragment.arguments ?: Bundle.EMPTY
            if (arguments.containsKey("accountValidationFragment")) {
                AccountValidationFragment.show(fragment, message)
                return
            }
        }

        val dialogFragment = AccountValidationFragment()
            .withArguments(withMessage = message) as AccountValidationFragment
        // Registers this presenter so the new fragment's validation requests come back through
        // onValidationRequested.
        dialogFragment.setListener(this)
        activity.supportFragmentManager.beginTransaction()
            .replace(IdRes.container, dialogFragment)
            .addToBackStack(null)
            .commit()
    }

    fun showConfirmCurrent() {
        // Same fragment class as showAuthorize; only the PatternMode differs.
        val confirmFragment = BriveVikFragment(PatternMode.CONFIRM_CURRENT)
            .withArguments()
        activity.supportFragmentManager.beginTransaction()
            .replace(IdRes.container, confirmFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun showLoginMethodSelection() {
        val methodSelectionFragment = LoginMethodsSelectionFragment(this)
            .withArguments() as LoginMethodsSelectionFragment
        activity.supportFragmentManager.beginTransaction()
            .replace(IdRes.container, methodSelectionFragment)
            .addToBackStack(null)
            .commit()
    }

    fun showAuthorize() {
        val authenticateFragment = BriveVikFragment(PatternMode.AUTHORIZE)
            .withArguments()
        activity.supportFragmentManager.beginTransaction()
            .replace(IdRes.container, authenticateFragment)
            .addToBackStack(null)
            .commit()
    }

    fun getLoginMethod(): String {
        return getSessionManager().getLoginMethod()
    }

    fun hideSettingsOnUi() {
        // WebView methods must be called on the main thread, so the script is posted there and
        // callers may be on any thread.
        activity.runOnUiThread { hideAppSettingsJs(activity) }
    }

    fun getConfig(): Config = config

    fun getSettingsFragment(): SettingsFragment {
        return settingsFragment.value
    }

    fun getSessionManager(): UserDataRepository {
        return sessionManager.value
    }

    fun isRememberMeEnabled(): Boolean {
        // Returns false when the preference has never been written.
        return getPreferences().getBoolean(PrefKey.OPAP_REMEMBER_ME, false)
    }

    fun hideSettings() {
        hideSettingsOnUi()
    }

    fun setSettingsVisible(visible: Boolean) {
        // Passing false does nothing; hiding goes through hideSettings instead.
        if (visible) {
            showSettingsFragment()
        }
    }

    override fun onValidationRequested(errorMessage: String) {
        showAccountValidation(errorMessage)
    }

    companion object {

        // Tells the web page to close its settings panel.
        private fun hideAppSettingsJs(activity: MainWebViewActivity) {
            val jsQuery = "mojitoNative.api.hideAppSettings();"
            Log.d("WebLogs", jsQuery)

            // A null callback discards the script's return value.
            activity.binding.webView.evaluateJavascript(jsQuery, null)
        }
    }
}
