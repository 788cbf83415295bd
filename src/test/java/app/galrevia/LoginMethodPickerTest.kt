/*
 * Drives the login method picker and the settings method list through the started SDK under
 * Robolectric. Each test starts the SDK with a chosen feature set, opens a screen through a
 * presenter and clicks rows and buttons in the bound views. It then reads the outcome back from
 * UserDataRepository, PrefsManager and the fragment container. After every UI action idle() lets
 * the main looper run, so fragment transactions finish before the next lookup.
 */
package app.galrevia

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.config3.Config
import app.config3.Features
import app.login.UserDataRepository
import app.login2.LoginPresenter
import app.login3.LoginMethodsSelectionFragment
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.IdRes
import app.settings.SettingsPresenter
import app.ui.binding.ListToolbarBinding
import app.ui.binding.RecyclerPanelBinding
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import java.time.Duration
import login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.FakeAndroidKeyStore

@RunWith(RobolectricTestRunner::class)
class LoginMethodPickerTest {
    private lateinit var activity: MainWebViewActivity

    /**
     * The fake key store and the SDK are set up before Sdk.start, and the activity is built only
     * after the SDK has started.
     */
    private fun start(features: Features): Config {
        val config = Config(features = features)
        FakeAndroidKeyStore.install()
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams()).build()
        Sdk.start(config, RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
        return config
    }

    /**
     * Runs the main-looper work that falls due within the next 50 ms of the looper clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    /**
     * A fragment that is still in the container but no longer added counts as nothing shown, so
     * assertEquals(null, shown()) checks that the screen closed.
     */
    private fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(IdRes.fragment_container)?.takeIf { it.isAdded }
    private fun repo() = UserDataRepository(activity)
    /**
     * Needs the row to be bound already: findViewHolderForAdapterPosition returns null otherwise,
     * and the !! throws.
     */
    private fun RecyclerView.clickRow(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    // J18: the picker opens after login while no method is stored; the chosen method is saved and the picker closes.
    @Test
    fun pickedMethodIsSavedAndPickerMarkedShown() {
        // With all three features on, row 1 stands for keep-me-logged-in, as the saved key shows,
        // and secondButton confirms the choice.
        val config = start(Features(loginOptionPicker = true, biometricsLogin = true, keepMeLoggedIn = true))
        LoginPresenter(activity, config).initAutoLogin(); idle()
        val picker = RecyclerPanelBinding.bind((shown() as LoginOptionPickerFragment).requireView())
        picker.recyclerView.clickRow(1); idle()
        picker.secondButton.performClick(); idle()
        assertEquals(PrefKey.KEEP_USER_LOGGED_IN_KEY.key, repo().getLoginMethod())
        assertTrue(PrefsManager(activity).getBoolean(PrefKey.PICKER_SHOWN, false))
        assertEquals(null, shown())
    }

    @Test
    fun singleOptionIsChosenAtOnceAndCancelKeepsPassword() {
        val config = start(Features(loginOptionPicker = true, biometricsLogin = true))
        LoginPresenter(activity, config).initAutoLogin(); idle()
        val picker = RecyclerPanelBinding.bind((shown() as LoginOptionPickerFragment).requireView())
        // With biometrics as the only option, that option is shown and already selected, so the
        // confirm button starts enabled.
        assertEquals(activity.getString(R.string.login_method_biometric_title), picker.footerText.text.toString())
        assertTrue(picker.secondButton.isEnabled)

        // firstButton dismisses the picker without a choice, and the stored method becomes the
        // default key.
        picker.firstButton.performClick(); idle()
        assertEquals(PrefKey.DEFAULT_LOGIN_KEY.key, repo().getLoginMethod())
        assertEquals(null, shown())
    }

    @Test
    fun noPickerWithoutPickerMethodsOrWithStoredMethod() {
        val config = start(Features(biometricsLogin = true))
        LoginPresenter(activity, config).initAutoLogin(); idle()
        assertEquals(null, shown())

        // Only the feature flags change, so the second presenter runs with the picker on but finds
        // a biometric method already stored.
        val withPicker = config.copy(features = config.features.copy(loginOptionPicker = true))
        repo().setUserData(repo().getUserData().copy(loginMethod = PrefKey.BIOMETRIC_KEY.key))
        LoginPresenter(activity, withPicker).initAutoLogin(); idle()
        assertEquals(null, shown())
    }

    // J18: settings → change login method.
    @Test
    fun settingsSelectionSavesBiometricMethod() {
        val config = start(Features(biometricsLogin = true))
        SettingsPresenter(activity, config).showLoginMethodSelection(); idle()
        val list = ListToolbarBinding.bind((shown() as LoginMethodsSelectionFragment).requireView()).listView
        // With only biometrics enabled the list has two rows, and row 1 maps to the biometric key.
        assertEquals(2, list.adapter!!.itemCount)
        list.clickRow(1); idle()
        assertEquals(PrefKey.BIOMETRIC_KEY.key, repo().getLoginMethod())
    }
}
