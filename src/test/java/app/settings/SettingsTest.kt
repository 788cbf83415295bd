/*
 * Drives the settings screen and the account validation form under Robolectric through a Screen
 * helper, which holds the activity, returns the fragment now shown and runs pending work with
 * idle(). openValidation is the shared path: it shows settings, clicks the current login method
 * row, fills the validation form and submits it. Tests then check the stored login method through
 * screen.repo(), the form's error title, and the scripts recorded by the ScriptLog shadow.
 */
package app.settings

import android.view.View
import app.login3.LoginMethodsSelectionFragment
import app.pin.Screen
import app.pin.ScriptLog
import app.prefs.PrefKey
import app.res.StringRes
import app.ui.binding.FormBinding
import app.ui.binding.SettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptLog::class])
class SettingsTest {
    /**
     * The screen starts with keep-user-logged-in as its method, which the first assertions and the
     * wrong-credentials test expect to find unchanged.
     */
    private val screen = Screen(method = PrefKey.KEEP_USER_LOGGED_IN_KEY.key)

    /**
     * Bindings are rebuilt from the current fragment's view on each call, so they always reflect
     * the fragment shown at that moment; the cast fails if another fragment is on top.
     */
    private fun settings() = SettingsBinding.bind((screen.shown() as SettingsFragment).requireView())
    private fun form() = FormBinding.bind((screen.shown() as AccountValidationFragment).requireView())

    /**
     * Each click is followed by idle() so the next lookup sees the fragment the click brought up;
     * form() is bound twice without idling because setText changes no fragment.
     */
    private fun openValidation(user: String, password: String) {
        screen.activity.settingsPresenter.setSettingsVisible(true); screen.idle()
        settings().currentLoginMethodView.performClick(); screen.idle()
        form().emailField.setText(user)
        form().nameField.setText(password)
        form().actionButton.performClick(); screen.idle()
    }

    // J19: settings show the stored method and the manifest's version; the method changes after validation.
    @Test
    fun loginMethodChangedAfterAccountValidation() {
        screen.activity.settingsPresenter.setSettingsVisible(true); screen.idle()
        assertEquals(screen.activity.getString(StringRes.login_method_keep_logged_in), settings().labelFour.text.toString())
        assertEquals("1.0.0 (1)", settings().labelOne.text.toString())
        assertEquals(View.GONE, settings().notificationRow.visibility)
        // Popping settings here means openValidation opens settings afresh.
        screen.activity.supportFragmentManager.popBackStackImmediate()

        openValidation("bob", "s3cret")
        (screen.shown() as LoginMethodsSelectionFragment).onLoginMethodSelected(PrefKey.BIOMETRIC_KEY.key); screen.idle()
        // The method picked from the list is stored only after validation with these credentials
        // passed, and settings() then finds the settings fragment back on top showing the new
        // label.
        assertEquals(PrefKey.BIOMETRIC_KEY.key, screen.repo().getLoginMethod())
        assertEquals(screen.activity.getString(StringRes.login_method_biometric), settings().labelFour.text.toString())
    }

    @Test
    fun wrongCredentialsShowErrorAndKeepMethod() {
        openValidation("bob", "wrong")
        // A rejected password keeps the form visible with the error as its title, and the stored
        // method stays keep-user-logged-in.
        assertEquals("Wrong username or password", form().titleText.text.toString())
        assertEquals(View.VISIBLE, form().contentLayout.visibility)
        assertEquals(PrefKey.KEEP_USER_LOGGED_IN_KEY.key, screen.repo().getLoginMethod())
    }

    @Test
    fun errorForCoveredValidationScreenShownWhenItReturns() {
        // The validation screen is covered by the confirm-current screen before the error is
        // delivered to it; popping back must show the error that was set while it was hidden.
        screen.activity.settingsPresenter.showAccountValidation(); screen.idle()
        val validation = screen.shown() as AccountValidationFragment
        screen.activity.settingsPresenter.showConfirmCurrent(); screen.idle()
        AccountValidationFragment.show(validation, "Wrong username or password")
        screen.activity.supportFragmentManager.popBackStackImmediate(); screen.idle()
        assertEquals("Wrong username or password", form().titleText.text.toString())
    }

    @Test
    fun closeSendsHideSettingsScriptToPage() {
        screen.activity.settingsPresenter.setSettingsVisible(true); screen.idle()
        settings().closeButton.performClick(); screen.idle()
        assertTrue(screen.shown() !is SettingsFragment)
        // Closing settings both removes the fragment and sends the hide script to the page, which
        // the ScriptLog shadow records.
        assertTrue(ScriptLog.scripts.contains("mojitoNative.api.hideAppSettings();"))
    }
}
