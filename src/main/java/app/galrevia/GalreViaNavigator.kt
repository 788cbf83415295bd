/*
 * Routes a chosen login method to the next step for a MainWebViewActivity host.
 * showGalreViaFragment pushes the picker screen onto the back stack. showLoginMethod either shows
 * a security warning or clears the navigation, records that the picker was shown, and starts a
 * LoginPresenter for the method. The only state kept between calls is the last presenter plus the
 * lazily built dialog helper and preferences.
 */
package app.galrevia

import android.content.Context
import app.banner.AlertDialogHelper
import app.config3.Config
import app.loginmethod.LoginMethodItem
import app.loginmethod.LoginMethodItem.Inline
import app.loginmethod.LoginMethodItem.SecurityFeature
import app.login2.LoginPresenter
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.AnimRes
import app.res.IdRes
import app.res.StringRes
import app.navigation.FragmentHelper
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk

class GalreViaNavigator(val context: Context?, private val config: Config) {

    /**
     * The cast runs at construction, so the navigator can only be built with a
     * MainWebViewActivity; a null or other context fails here.
     */
    private val mainWebViewActivity = context as MainWebViewActivity
    /**
     * Holds the presenter from the latest presentLoginMethod call. dismissFragments drops it.
     */
    private var loginPresenter: LoginPresenter? = null
    private val warningDialog by lazy {
        AlertDialogHelper(mainWebViewActivity)
    }
    private val prefs by lazy {
        PrefsManager(mainWebViewActivity)
    }

    fun showGalreViaFragment() {
        // Nothing happens while the activity is finishing. The same enter and exit animations are
        // used for the push and for the back navigation. Adding to the back stack lets back return
        // to the screen it replaced.
        if (!mainWebViewActivity.isFinishing) mainWebViewActivity.supportFragmentManager.apply {
            beginTransaction().setCustomAnimations(
                AnimRes.enter,
                AnimRes.exit,
                AnimRes.enter,
                AnimRes.exit
            )
                .replace(IdRes.mainContainer, LoginOptionPickerFragment(mainWebViewActivity).newInstance())
                .addToBackStack(null)
                .commit()
        }
    }

    private fun clearLoginPresenter() {
        loginPresenter = null
    }


    private fun presentLoginMethod(method: LoginMethodItem) {
        // Each call builds a new presenter and replaces the previous reference.
        loginPresenter = LoginPresenter(mainWebViewActivity, config).apply {
            onLoginMethodSelected(method)
        }
    }

    private fun dismissFragments() {
        // The back stack is cleared before the presenter is dropped. showLoginMethod then creates
        // the new presenter after this, so that one stays referenced.
        FragmentHelper.clearBackStack(mainWebViewActivity.supportFragmentManager)
        clearLoginPresenter()
    }

    private fun showSecurityWarning() {
        // Only the confirm button has a completion: it logs out and shows the picker, then clears
        // the back stack. Cancel just closes the dialog.
        warningDialog.show(
            title = mainWebViewActivity.resources.getString(StringRes.warning),
            message = mainWebViewActivity.resources.getString(StringRes.securityFeaturePopup),
            positiveButtonText = mainWebViewActivity.resources.getString(StringRes.securityFeatureConfirm),
            negativeButtonText = mainWebViewActivity.resources.getString(StringRes.cancel),
            positiveButtonCompletion = {
                mainWebViewActivity.logoutAndShowPicker()
                FragmentHelper.clearBackStack(mainWebViewActivity.supportFragmentManager)
            }
        )
    }

    fun showLoginMethod(method: LoginMethodItem) {
        when {
            // With Sdk.isOpap(), a SecurityFeature only shows the warning. No preference is
            // written and no presenter is started.
            Sdk.isOpap() && method is SecurityFeature -> showSecurityWarning()

            else -> {
                // Inline methods close only the picker and keep the rest of the back stack; every
                // other method clears it first.
                if (method !is Inline) dismissFragments() else mainWebViewActivity.supportFragmentManager.popBackStack()

                // The flag is written before the presenter starts.
                prefs.put(
                    PrefKey.PICKER_SHOWN,
                    true
                )
                presentLoginMethod(method)
                // These three method types also open the startup screen after the presenter has
                // handled the method.
                if (method is SecurityFeature || method is LoginMethodItem.Pattern || method is LoginMethodItem.Pin) {
                    mainWebViewActivity.openStartupScreen()
                }
            }
        }
    }
}
