/*
 * Runs native login for a web-view activity. It picks a login flow from the stored login method,
 * shows fragments or dialogs, and injects JavaScript into the activity's web view to fill in,
 * show, hide or log out of the page's login. UserDataRepository holds the shared state:
 * startAutoLogin reads the method key, onLoginMethodSelected and setDefaultLoginKey write it, and
 * loginWithCredentials and checkCredentials read the saved credentials. Most web-view calls are
 * posted through runOnUiThread. The isPlaytech flag, read from the SDK flavor, picks between two
 * script sets and turns off the native password fragment.
 */
package app.login2

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.fragment.app.Fragment
import app.analytics.Analytics
import app.banner.AlertDialogHelper
import app.banner.ScriptBuilder
import app.config3.Config
import app.config3.Features
import app.login.UserDataRepository
import app.login.userData
import app.loginmethod.LoginMethodItem
import app.loginmethod.LoginMethods
import app.loginmethod.MethodType
import app.galrevia.GalreViaNavigator
import app.brivevik.BriveVikFragment
import app.brivevik.PatternMode
import app.pin.QuickPinLoginController
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.AnimRes
import app.res.IdRes
import app.res.StringRes
import com.zennetix.sportsdk.CommandParser
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import com.zennetix.sportsdk.login.BiometricResponse

/**
 * The context must be a MainWebViewActivity, because the presenter casts it when it is constructed
 * and reaches the web view, fragment manager and dialogs through it.
 */
class LoginPresenter(private val context: Context, val config: Config) {

    private var biometricHandler: BiometricAuthenticator? = null
    private var autoLoginHandler: GalreViaNavigator? = null

    /**
     * The cast runs at construction, so any other Context type makes the constructor throw a
     * ClassCastException.
     */
    private val activity: MainWebViewActivity = context as MainWebViewActivity
    /**
     * This is the analytics label that onLoginSuccess reports. It starts as the password value;
     * startPasswordLogin and startBiometricLogin overwrite it.
     */
    private var loginMethod = PASSWORD_VALUE_KEY

    private val storage: PrefsManager by lazy {
        PrefsManager(activity)
    }

    private val dialogHelper: AlertDialogHelper by lazy { AlertDialogHelper(activity) }
    private val loginState: UserDataRepository by lazy { UserDataRepository(context) }

    /**
     * Tapping the positive button runs clearRememberMe, which logs out before the preference is
     * turned off.
     */
    private fun showSecurityWarning() {
        val title = activity.resources.getString(StringRes.warning)
        val message = activity.resources.getString(StringRes.security_feature_popup)
        val positiveText = activity.resources.getString(StringRes.ok)
        dialogHelper.show(
            title,
            message,
            positiveText,
            positiveButtonCompletion = { clearRememberMe() }
        )
    }

    private fun showPatternLock() {
        // A stored pattern of at least four characters, such as "1235", opens the pattern screen
        // in LOGIN mode. A shorter or empty one opens it in ENTER_NEW mode.
        val mode = if (loginState.getLockPattern().pinNumber.length >= 4) {
            PatternMode.LOGIN
        } else {
            PatternMode.ENTER_NEW
        }

        showFragment(BriveVikFragment(mode).newInstance())
    }

    private fun showPinLogin() {
        val pinLogin = QuickPinLoginController(
            context  = context,
            config = config
        )

        val pin = loginState.getSettingsPin().pinNumber
        // Only a stored PIN of exactly four characters goes to showEnterCurrentPin. Any other
        // length, including empty, goes to showQuickPinLogin.
        if (pin.isNotEmpty() && pin.length == 4) {
            pinLogin.showEnterCurrentPin()
        } else {
            pinLogin.showQuickPinLogin()
        }
    }

    private fun clearRememberMe() {
        activity.logoutAndShowPicker()
        storage.put(PrefKey.OPAP_REMEMBER_ME, false)
    }


    /**
     * The same enter and exit animations are used for showing and for popping back. The
     * transaction is added to the back stack, so a back press removes the fragment again.
     */
    private fun showFragment(fragment: Fragment) {
        val enterAnim = AnimRes.enter_anim
        val exitAnim = AnimRes.exit_anim
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
            .replace(IdRes.fragment_container, fragment)
            .addToBackStack(fragment.tag)
            .commit()
    }

    private fun showPlaytechLoginPopup(activity: MainWebViewActivity) {
        Log.d("WebLogs", "Playtech.API.popup.showPopup('login');")
        activity.binding.webView.evaluateJavascript(
            "Playtech.API.popup.showPopup('login');",
            null
        )
    }

    private fun hideMojitoLoginView(activity: MainWebViewActivity) {
        Log.d("WebLogs", "mojitoNative.api.hideLoginView();")
        activity.binding.webView.evaluateJavascript(
            "mojitoNative.api.hideLoginView();",
            null
        )
    }

    private fun resetWebViewState() {
        activity.resetWebView()
    }


    fun showLoginFragment(errorMessage: String? = null) {
        // The stored method is reset to the default key first. This happens on every call, even in
        // the isPlaytech case, which returns before any fragment is shown.
        setDefaultLoginKey()
        if (config.features.isPlaytech) {
            return
        }

        resetWebViewState()

        // If a fragment carrying the "loginFragment" argument already exists, only its error
        // message is updated. The return then leaves showLoginFragment, so no second copy is
        // stacked.
        activity.supportFragmentManager.fragments.forEach { fragment ->
            if (fragment.arguments?.containsKey("loginFragment") == true) {
                LoginFragment.setErrorMessage(fragment, errorMessage)
                return
            }
        }

        showFragment(LoginFragment().newInstance(errorMessage))
    }

    private fun notifyBiometricsEnabled(activity: MainWebViewActivity) {
        Log.d("WebLogs", "biometricsHandler.biometricsEnabled();")
        activity.binding.webView.evaluateJavascript(
            "biometricsHandler.biometricsEnabled();",
            null
        )
    }

    private fun fillLoginForm(user: String, pass: String, activity: MainWebViewActivity) {
        // The script carries the user's credentials, so only its evaluation is logged.
        if (config.features.isPlaytech) {
            val userName = if (user.isNullOrEmpty()) "sports_android_faulty_user" else user
            val password = if (pass.isNullOrEmpty()) "sports_android_faulty_pass" else pass
            val script = CommandParser.JsBridge.loginScript(userName, password)

            Log.d("WebLogs", "Evaluating login script")
            activity.binding.webView.evaluateJavascript(script, null)
        } else {
            Log.d("WebLogs", "Evaluating login script")
            activity.binding.webView.evaluateJavascript(ScriptBuilder.loginScript(user, pass), null)
        }
    }

    /**
     * Picks the logout script for the active platform and posts it to the UI thread, because
     * callers such as the dialog callback reach this without going through runOnUiThread
     * themselves.
     */
    private fun triggerWebLogout() {
        val script = if (config.features.isPlaytech) {
            Runnable { runPlaytechLogout(activity) }
        } else {
            Runnable { runMojitoLogout(activity) }
        }
        activity.runOnUiThread(script)
    }

    private fun runPlaytechLogout(activity: MainWebViewActivity) {
        Log.d("WebLogs", "Playtech.API.auth.logout();")
        activity.binding.webView.evaluateJavascript(
            "Playtech.API.auth.logout();",
            null
        )
    }

    private fun runMojitoLogout(activity: MainWebViewActivity) {
        Log.d("WebLogs", "mojitoNative.api.logout();")
        activity.binding.webView.evaluateJavascript(
            "mojitoNative.api.logout();",
            null
        )
    }


    /**
     * Only the PIN and pattern keys open a screen here; every other key is just stored. The
     * updated copy is saved after that screen is shown, and on isPlaytech the page is told
     * biometrics are enabled whatever method was picked.
     */
    fun onLoginMethodSelected(method: LoginMethodItem) {
        var userData = loginState.userData

        userData = userData.copy(loginMethod = method.key)
        if (userData.loginMethod == PrefKey.PIN_NUMBER_KEY.key) {
            showPinLogin()
        }

        if (userData.loginMethod == PrefKey.PATTERN_LOCK_KEY.key) {
            showPatternLock()
        }

        loginState.setUserData(userData)

        if (config.features.isPlaytech) {
            activity.runOnUiThread { notifyBiometricsEnabled(activity) }
        }
    }

    /**
     * Drops the biometric and auto-login handlers before hiding the login view.
     */
    fun reset() {
        biometricHandler = null
        autoLoginHandler = null
        hideLoginView()
    }

    fun hideLoginView() {
        LoginFragment().removeFragment(context)
        activity.runOnUiThread { hideMojitoLoginView(activity) }
    }


    fun loginWithCredentials(userName: String? = null, password: String? = null) {
        // Each argument falls back on its own. With userName "bob" and a null password, the form
        // is filled with "bob" and the stored password.
        val user = userName?: loginState.getLoginDetails().userName
        val pass = password?: loginState.getLoginDetails().password
        activity.runOnUiThread { fillLoginForm(user, pass, activity) }
    }

    fun checkCredentials(username: String, password: String): Boolean {
        val credentials = loginState.getLoginDetails()
        // Only the entered values are trimmed. " bob " matches a stored "bob", but a stored " bob"
        // never matches.
        return username.trim() == credentials.userName && password.trim() == credentials.password
    }

    fun showInvalidPatternError() {
        showLoginError(context.resources.getString(StringRes.pattern_login_error_message))
    }

    fun showInvalidPinError() {
        showLoginError(context.resources.getString(StringRes.pin_login_error_message))
    }

    fun showPlaytechLoginPopupIfNeeded() {
        if (!config.features.isPlaytech) {
            return
        }
        activity.runOnUiThread { showPlaytechLoginPopup(activity) }
    }

    /**
     * Nothing happens when no picker methods are available. The navigator is created, kept and
     * shown only while the stored method is still the default key.
     */
    fun initAutoLogin() {
         val availableMethods = LoginMethods(context, config)
             .get(MethodType.PICKER)

         if (availableMethods.isEmpty()) {
             return
         }

         if (loginState.getLoginMethod() == PrefKey.DEFAULT_LOGIN_KEY.key) {
             autoLoginHandler = GalreViaNavigator(context, config)
                 .also { handler -> handler.showGalreViaFragment() }
         }
    }


    fun startPasswordLogin() {
        if (config.features.isPlaytech) {
            return
        }

        // The label is set before the fragment opens, so a later onLoginSuccess reports
        // "password".
        loginMethod = PASSWORD_VALUE_KEY
        showLoginFragment()
        Analytics.logEvent(context, config, "native_login", "userDidOpenNativeLoginView")
    }

    private fun startBiometricLogin() {
        val supportsBiometric = Build.VERSION.SDK_INT > 23
        // Biometric login is skipped while an in-app update is in progress.
        if (!supportsBiometric || activity.inAppUpdateInProgress) {
            return
        }

        biometricHandler = BiometricAuthenticator(context)
        loginMethod = BIOMETRIC_VALUE_KEY
        // On success, the stored credentials are filled into the page. On failure in isPlaytech,
        // the page is told authentication failed, with empty credentials. handleBiometricError is
        // then called without onRetry, so a cancel falls back to the login fragment when remember
        // me is off.
        biometricHandler!!.authenticate { result: BiometricResponse ->
            if (result.success) {
                loginWithCredentials()
                return@authenticate
            }

            if (config.features.isPlaytech) {
                activity.runOnUiThread {
                    Log.d("WebLogs", "biometricsHandler.processBiometricAuthentication(false, '', '');")
                    activity.binding.webView.evaluateJavascript(
                        "biometricsHandler.processBiometricAuthentication(false, '', '');",
                        null
                    )
                }
            }

            handleBiometricError(result.errorCode, result.errorMessage)
        }
    }

    private fun startRememberMeLogin() {
        RememberMeLogin(context, config).login()
    }

    /**
     * Codes 10 and 13 only warn or reopen the login fragment, and never call onRetry. Any other
     * code, including null, calls onRetry, clears remember me if it is on, and then shows an error
     * dialog with the given message.
     */
    fun handleBiometricError(code: Int?, error: String, onRetry: (() -> Unit)? = null) {
         // 10: cancelled by the user, 13: negative button pressed
         val shouldWarn = code == 10 || code == 13

         if (shouldWarn) {
             if (Sdk.instance.isRememberMeEnabled()) {
                 showSecurityWarning()
             } else if (onRetry == null) {
                 showLoginFragment()
             }
             return
         }

         // onRetry runs before the dialog appears, not when its button is tapped.
         onRetry?.invoke()

         if (Sdk.instance.isRememberMeEnabled()) {
             clearRememberMe()
         }

         AlertDialogHelper(activity).also { dialog ->
             val title = activity.resources.getString(StringRes.biometric)
             val ok = activity.resources.getString(StringRes.ok)
             dialog.show(
                 title = title,
                 message = error,
                 positiveButtonText = ok,
                 negativeButtonText = "",
                 positiveButtonCompletion = {
                     if (!Sdk.instance.isRememberMeEnabled()) {
                         if (onRetry == null)  {
                             showLoginFragment()
                         } else {
                             triggerWebLogout()
                         }
                     }
                 },
             )
         }
     }

    /**
     * The fragment is shown first, and the message is then logged as the failure label.
     */
    fun showLoginError(errorMessage: String) {
        showLoginFragment(errorMessage)
        Analytics.logEvent(activity, config, "native_login", "Login_failed", errorMessage)
    }

    /**
     * Reports whichever label loginMethod last held, so a login that started no native flow
     * reports "password".
     */
    fun onLoginSuccess() {
        Analytics.logEvent(activity, config, "native_login", "Login_success", loginMethod)
    }

    fun setDefaultLoginKey() {
        // A copy of the stored user data, with only the method replaced, is written back.
        val userData = loginState.userData.copy(loginMethod = PrefKey.DEFAULT_LOGIN_KEY.key)

        loginState.setUserData(userData)
    }

    fun startAutoLogin() {
        // The key read here decides the flow. After showLoginFragment resets it to the default
        // key, the next auto-login falls through to password login.
        val loginMethodKey = loginState.getLoginMethod()

        // Any unrecognised login method key, including the default key, falls through to password login.
        when (loginMethodKey){
            PrefKey.KEEP_USER_LOGGED_IN_KEY.key -> startRememberMeLogin()
            PrefKey.BIOMETRIC_KEY.key -> startBiometricLogin()
            PrefKey.PIN_NUMBER_KEY.key -> showPinLogin()
            PrefKey.PATTERN_LOCK_KEY.key -> showPatternLock()
            else -> startPasswordLogin()
        }
    }

    /**
     * The external-link fragment goes on the back stack through showFragment, so the back button
     * returns to the previous screen.
     */
    fun openFragment(title: String, identifier: String?) {
        val fragment = ExternalLinkFragment.newInstance(identifier, title)
        showFragment(fragment)
    }

    /**
     * Turning auto-login on starts the flow chosen by the stored method. Turning it off only hides
     * the login view and leaves the stored method unchanged.
     */
    fun onAutoLoginChanged(enabled: Boolean) {
        if (enabled) {
            startAutoLogin()
        } else {
            hideLoginView()
        }
    }

    companion object {
        /**
         * These values are analytics labels held in loginMethod, not preference keys.
         */
        private const val BIOMETRIC_VALUE_KEY = "biometrics"
        private const val PASSWORD_VALUE_KEY = "password"
    }
}

/** The login scripts' page platform: the Playtech page runs on the platform-one flavor. */
internal val Features.isPlaytech: Boolean get() = Sdk.isPlatformOneFlavor
