/*
 * Drives the quick PIN screen through set-up, login, wrong-PIN lockout and the security warning
 * dialog. Each test gets a Screen that starts the SDK with credentials stored under the PIN login
 * method. ScriptLog shadows WebView, so every evaluated script can be searched. type() fills the
 * four PIN cells with one digit each and idles, and outcomes are read from the stored PIN, the
 * login method and the fragment shown.
 */
package app.pin

import android.widget.Button
import app.login2.LoginFragment
import app.login2.LoginPresenter
import app.prefs.PrefKey
import app.res.IdRes
import app.ui.binding.PinLoginBinding
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptLog::class])
class QuickPinLoginTest {
    /**
     * JUnit builds a fresh instance per test, so each test starts its own Screen, which clears the
     * script log.
     */
    private val screen = Screen(method = PrefKey.PIN_NUMBER_KEY.key)
    private val presenter = LoginPresenter(screen.activity, screen.config)

    private fun pinScreen() = PinLoginBinding.bind((screen.shown() as QuickPinLoginFragment).requireView())

    /**
     * zip stops at the shorter side, so only the first four digits are used and a shorter PIN
     * leaves cells empty.
     */
    private fun type(pin: String) {
        val panel = pinScreen().pinPanel
        listOf(panel.pinOne, panel.pinTwo, panel.pinThree, panel.pinFour)
            .zip(pin.toList()) { cell, digit -> cell.pinEntryEditText.setText(digit.toString()) }
        screen.idle()
    }

    // J16: a new PIN is entered twice, then logging in with it runs the login script.
    @Test
    fun pinSetTwiceThenLogsIn() {
        // No PIN is stored yet, so the screen first asks for a new one; two matching entries save
        // it and close the screen.
        presenter.startAutoLogin(); screen.idle()
        // The PIN cells are built as outlined boxes, both the layout and its edit text.
        assertEquals(TextInputLayout.BOX_BACKGROUND_OUTLINE, pinScreen().pinPanel.pinOne.boxBackgroundMode)
        assertTrue(pinScreen().pinPanel.pinOne.pinEntryEditText.isTextInputLayoutFocusedRectEnabled)
        type("1234"); type("1234")
        assertEquals("1234", screen.repo().getSettingsPin().pinNumber)
        assertEquals(null, screen.shown())

        presenter.startAutoLogin(); screen.idle()
        // A second auto login with the saved PIN runs the login script with the stored
        // credentials.
        type("1234")
        assertTrue(ScriptLog.scripts.contains(Screen.LOGIN_SCRIPT))
        assertEquals("1234", screen.repo().getSettingsPin().pinNumber)
    }

    @Test
    fun pinSetAfterReturningToTheScreen() {
        presenter.startAutoLogin(); screen.idle()
        // Opening settings and popping back to the PIN screen must leave the set-up working.
        screen.activity.settingsPresenter.setSettingsVisible(true); screen.idle()
        screen.activity.supportFragmentManager.popBackStackImmediate(); screen.idle()
        type("1234"); type("1234")
        assertEquals("1234", screen.repo().getSettingsPin().pinNumber)
    }

    @Test
    fun wrongPinCountsDownThenClearsPinAndShowsPasswordForm() {
        presenter.startAutoLogin(); screen.idle()
        type("1234"); type("1234")
        presenter.startAutoLogin(); screen.idle()

        // Each wrong entry lowers the remaining count in the title, first to 2 and then to 1. The
        // third clears the PIN, resets the method to the default and shows the password form
        // without logging in.
        type("9999")
        assertEquals(screen.activity.getString(app.res.StringResources.incorrect_pin_attempts, "2"), pinScreen().titleView.text.toString())
        type("9999")
        assertEquals(screen.activity.getString(app.res.StringResources.incorrect_pin_attempts, "1"), pinScreen().titleView.text.toString())
        type("9999")
        assertTrue(screen.shown() is LoginFragment)
        assertEquals("", screen.repo().getSettingsPin().pinNumber)
        assertEquals(PrefKey.DEFAULT_LOGIN_KEY.key, screen.repo().getLoginMethod())
        assertTrue(ScriptLog.scripts.none { it == Screen.LOGIN_SCRIPT })
    }

    @Test
    fun securityWarningShownAgainAfterCancel() {
        val controller = QuickPinLoginController(screen.activity, config = screen.config)
        controller.showWarningDialog(); screen.idle()
        // secondaryButton dismisses the warning, and a second call must show it again.
        ShadowDialog.getLatestDialog().findViewById<Button>(IdRes.secondaryButton).performClick()
        controller.showWarningDialog(); screen.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun mismatchedConfirmationKeepsAskingAndStoresNothing() {
        presenter.startAutoLogin(); screen.idle()
        // 1234 and 4321 do not match, so the screen stays open and no PIN is saved.
        type("1234"); type("4321")
        assertTrue(screen.shown() is QuickPinLoginFragment)
        assertEquals("", screen.repo().getSettingsPin().pinNumber)
    }
}
