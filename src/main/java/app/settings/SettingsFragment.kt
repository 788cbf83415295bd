/*
 * A settings screen fragment that inflates its view binding, colors and labels each row, and wires
 * row clicks to login-method, PIN, pattern, push-notification and update-check flows. Colors come
 * from config strings, and the app's color resources are used when a string does not parse. The
 * binding is usable only between onCreateView and onDestroyView, and onViewCreated runs all setup
 * inside that window. Taps on the login-method row branch on the login-method key returned by
 * settingsHandler. Some branches verify the user locally with the PIN prompt or the biometric
 * authenticator, and the rest hand off to the presenter. onStart refreshes the login-method label
 * and onResume re-reads the notification switch, so both stay current whenever the screen returns.
 */
package app.settings

import app.login.UserData
import app.login.UserDataRepository
import app.login.userData

import app.res.ColorRes
import app.res.DrawableRes
import app.res.StringRes

import app.util.ConfigProvider
import app.util.ViewVisibility

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import app.login2.BiometricAuthenticator

import app.pin.QuickPinLoginController

import app.prefs.PrefKey

import app.ui.binding.SettingsBinding

import app.update.UpdateHandler

import app.config3.ColorParser

import app.banner.BaseErrorFragment
import app.banner.FontSet

import com.zennetix.sportsdk.Sdk

import java.util.Locale

class SettingsFragment(
    context: Context,
    private val settingsHandler: SettingsPresenter,
) : BaseErrorFragment() {
    /**
     * Built lazily on first access, so it captures the fragment's activity at that moment; it is
     * first touched from a click handler, after the fragment is attached.
     */
    private val pinPrompt by lazy { QuickPinLoginController(activity, false, config) }
    private val authHelper by
    lazy { BiometricAuthenticator(context) }
    /**
     * Non-null only while an update check is running; onCheckUpdateClick uses it to ignore
     * repeated taps.
     */
    private var updateHandler: UpdateHandler? = null
    private val tag = "SettingsFragment"

    private var _binding: SettingsBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so every
     * helper that uses it must run while the view exists.
     */
    private val binding
        get() = _binding!!

    /**
     * The key is the fixed string held in tag, so every instance reports the same argument key.
     */
    override val argumentKey: String get() = tag

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment is not attached, none of the setup below runs and the screen stays
        // unstyled and unwired.
        val activity = this.activity ?: return

        applyColors()
        updateLabels()
        applyTypefaces()
        applyNavigationIcon()
        bindBackButton()
        // Only this binder needs the activity; its click lambda captures it for the login-method
        // flow.
        bindLoginMethodRow(activity)
        bindChangePinRow()
        bindChangePatternRow()
        setupNotificationRow()
        bindCheckUpdateRow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, on every exit path, including ones that skip
        // navigateBack.
        settingsHandler.hideSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be collected; any later binding access
        // throws until the view is recreated.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The switch is re-read from the system on every resume, so it matches the notification
        // state after the user comes back from the push settings.
        syncNotificationSwitch()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onViewCreated, so the binding exists here. In the alternate layout
        // with remember-me off, the whole login-method section (row, header and separator) is
        // hidden; otherwise only its label is refreshed.
        if (Sdk.instance.isAlternateLayout() && !settingsHandler.isRememberMeEnabled()) {
            ViewVisibility.hide(
                listOf(
                    binding.currentLoginMethodView,
                    binding.settingsHeaderOne,
                    binding.settingsSeparatorOne,
                ),
            )
        } else {
            updateLoginMethodText(ConfigProvider.resolve(context))
        }
    }

    /**
     * Every assignment follows one rule: parse the config color string, and if ColorParser returns
     * null, use the matching color resource. For example, an unparseable settingsViewRow string
     * leaves each row on the settings_view_row resource color.
     */
    private fun applyColors() {
        val ui = binding
        ui.root.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsViewBackground)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_background),
        )
        ui.toolbar.apply {
            setBackgroundColor(
                ColorParser.parse(config.style.colors.settingsViewTopViewBackground)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_top_view_background),
            )
            setTitleTextColor(
                ColorParser.parse(config.style.colors.white)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.white),
            )
        }
        ui.subtitleView.setTextColor(
            ColorParser.parse(config.style.colors.settingsViewTitle)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_title),
        )
        ui.avatarImage.imageTintList =
            ColorStateList.valueOf(
                ColorParser.parse(config.style.colors.settingsCloseButton)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_close_button),
            )
        ui.settingsHeaderOne.apply {
            setBackgroundColor(
                ColorParser.parse(config.style.colors.settingsViewRow)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
            )
            setTextColor(
                ColorParser.parse(config.style.colors.settingsViewHeaderText)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_header_text),
            )
        }
        ui.currentLoginMethodView.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsViewRow)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
        )
        ui.labelFour.setTextColor(
            ColorParser.parse(config.style.colors.settingsViewRowText)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row_text),
        )
        ui.secondIcon.imageTintList =
            ColorStateList.valueOf(
                ColorParser.parse(config.style.colors.settingsViewRowText)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row_text),
            )
        ui.contentLayout.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsViewRow)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
        )
        ui.labelThree.setTextColor(
            ColorParser.parse(config.style.colors.settingsChangePinTextColor)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_change_pin_text),
        )
        ui.headerLayout.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsViewRow)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
        )
        ui.labelTwo.setTextColor(
            ColorParser.parse(config.style.colors.settingsChangePinTextColor)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_change_pin_text),
        )
        ui.settingsSeparatorOne.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsSeparator)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_separator),
        )
        ui.labelSix.apply {
            setBackgroundColor(
                ColorParser.parse(config.style.colors.settingsViewRow)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
            )
            setTextColor(
                ColorParser.parse(config.style.colors.settingsViewHeaderText)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_header_text),
            )
        }
        ui.notificationRow.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsViewRow)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
        )
        ui.labelSeven.setTextColor(
            ColorParser.parse(config.style.colors.settingsViewRowText)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row_text),
        )
        ui.footerLayout.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsViewRow)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row),
        )
        ui.firstIcon.imageTintList =
            ColorStateList.valueOf(
                ColorParser.parse(config.style.colors.settingsViewRowText)
                    ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row_text),
            )
        ui.titleView.setTextColor(
            ColorParser.parse(config.style.colors.settingsViewRowText)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_view_row_text),
        )
        ui.dividerView.setBackgroundColor(
            ColorParser.parse(config.style.colors.settingsSeparator)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_separator),
        )
        ui.labelOne.setTextColor(
            ColorParser.parse(config.style.colors.settingsAppVersion)
                ?: ContextCompat.getColor(ui.root.context, ColorRes.settings_app_version),
        )
    }

    private fun updateLabels() {
        val ui = binding
        // Trims whitespace from whatever text the layout gave the change-PIN label.
        ui.labelThree.apply { setText(text.toString().trim()) }

        val sdk = Sdk.instance
        // In the alternate layout the three header texts are uppercased with the device's default
        // locale, so the case rules depend on that locale.
        if (sdk.isAlternateLayout()) {
            ui.subtitleView.setText(
                ui.subtitleView.text
                    .toString()
                    .uppercase(Locale.getDefault()),
            )
            ui.settingsHeaderOne.setText(
                ui.settingsHeaderOne.text
                    .toString()
                    .uppercase(Locale.getDefault()),
            )
            ui.labelSix.setText(
                ui.labelSix.text
                    .toString()
                    .uppercase(Locale.getDefault()),
            )
        }

        // For versionName 2.3.1 and versionCode 45 the label reads 2.3.1 (45).
        val version =
            sdk.sdkParams.versionName + " (" + sdk.sdkParams.versionCode + ")"
        ui.labelOne.setText(version)
    }

    private fun applyTypefaces() {
        // Uses the fragment's current context, which is non-null here because this only runs from
        // onViewCreated.
        val fonts = FontSet(context)
        val ui = binding
        ui.labelFour.setTypeface(fonts.settingsOptionTypeface)
        ui.labelThree.setTypeface(fonts.settingsOptionTypeface)

        ui.labelSix.setTypeface(fonts.settingsSectionHeaderTypeface)
        ui.settingsHeaderOne.setTypeface(fonts.settingsSectionHeaderTypeface)

        ui.labelSeven.setTypeface(fonts.settingsOptionTypeface)
        ui.titleView.setTypeface(fonts.settingsOptionTypeface)
        ui.labelOne.setTypeface(fonts.settingsOptionTypeface)

        // Only the subtitle depends on the layout variant; every other label gets a fixed option
        // or section-header typeface.
        if (Sdk.instance.isAlternateLayout()) {
            ui.subtitleView.setTypeface(fonts.navigationTextTypeface)
        } else {
            ui.subtitleView.setTypeface(fonts.titleTypeface)
        }
    }

    private fun applyNavigationIcon() {
        // The icon follows the layout variant; the null theme loads the drawable without theme
        // attributes.
        val iconId =
            if (Sdk.instance.isAlternateLayout()) DrawableRes.ic_navigation_alternate else DrawableRes.ic_navigation
        val icon =
            ResourcesCompat.getDrawable(resources, iconId, null)
        binding.toolbar.navigationIcon = icon
    }

    private fun bindBackButton() {
        // The close button has the same effect as the back flow used after PIN confirmation.
        binding.closeButton.setOnClickListener(::onBackClick)
    }

    private fun bindLoginMethodRow(activity: FragmentActivity) {
        // The lambda keeps the activity from onViewCreated and ignores the clicked view.
        binding.currentLoginMethodView.setOnClickListener { onLoginMethodClick(activity, it) }
    }

    private fun bindChangePinRow() {
        binding.contentLayout.setOnClickListener(::onChangePinClick)
    }

    private fun bindChangePatternRow() {
        binding.headerLayout.setOnClickListener(::onChangePatternClick)
    }

    private fun bindCheckUpdateRow() {
        binding.footerLayout.setOnClickListener(::onCheckUpdateClick)
    }

    private fun onBackClick(v: View) {
        navigateBack()
    }

    private fun onLoginMethodClick(
        activity: FragmentActivity,
        v: View,
    ) {
        // The activity is passed as the Context parameter of handleLoginMethod.
        handleLoginMethod(activity, settingsHandler, authHelper)
    }

    private fun onChangePinClick(v: View) {
        // The prompt is dismissed before either branch. On success the quick PIN login is shown;
        // on failure the stored login method falls back to the default key and the PIN state is
        // refreshed.
        pinPrompt.showAuthorizedPin { res ->
            pinPrompt.dismissLogin()
            if (res) {
                pinPrompt.showQuickPinLogin()
            } else {
                resetDefaultLogin()
                pinPrompt.refreshPinState()
            }
        }
    }

    private fun onChangePatternClick(v: View) {
        // Pattern changes go entirely through the presenter, with no local check.
        settingsHandler.showConfirmCurrent()
    }

    private fun setupNotificationRow() {
        ConfigProvider.resolve(context)
        // When the pushNotification feature is off, the listener is never set and the row is
        // hidden. syncNotificationSwitch still writes to the switch on resume.
        if (config.features.pushNotification) {
            binding.toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                onNotificationToggled(buttonView, isChecked)
            }
        } else {
            ViewVisibility.hide(listOf(binding.notificationRow))
        }
    }

    private fun onNotificationToggled(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // Only react to user taps, not to programmatic state syncs
        if (binding.toggleSwitch.isPressed) {
            // The isChecked argument is ignored. The system setting is the source of truth, and
            // the switch is set back to it on the next resume.
            settingsHandler.openPushSettings()
        }
    }

    private fun syncNotificationSwitch() {
        // Setting isChecked here fires the change listener, but isPressed is false during a
        // programmatic change, so this never reopens push settings.
        binding.toggleSwitch.isChecked =
            NotificationManagerCompat.from(ConfigProvider.resolve(context)).areNotificationsEnabled()
    }

    private fun onCheckUpdateClick(v: View) {
        // A tap while a check is still running does nothing, because updateHandler stays non-null
        // until one of the callbacks clears it.
        if (updateHandler == null) {
            // The same callback is passed for both completion paths, so either outcome clears
            // updateHandler.
            val onFinished = { updateHandler = null }
            updateHandler = UpdateHandler(
                this,
                ConfigProvider.resolve(context),
                config,
                onFinished,
                onFinished,
            )
            // Runs with the update section of config; the second argument is always true from this
            // screen.
            updateHandler?.checkUpdate(config.update, true)
        }
    }

    /**
     * Branches on the stored login-method key. Each branch either verifies the user locally before
     * the presenter shows the login-method selection, or passes control to the presenter.
     */
    private fun handleLoginMethod(
        context: Context,
        settingsHandler: SettingsPresenter,
        authHelper: BiometricAuthenticator,
    ) {
        when (settingsHandler.getLoginMethod()) {
            PrefKey.PIN_NUMBER_KEY.key -> {
                // The prompt is marked authorized before the current PIN is asked for. In the
                // callback, the prompt is dismissed and the screen is popped whatever the result.
                pinPrompt.setPinAuthorized(true)
                pinPrompt.showConfirmCurrentPin { result ->
                    pinPrompt.dismissLogin()
                    navigateBack()
                    if (result) {
                        settingsHandler.showLoginMethodSelection()
                    } else {
                        // A failed or cancelled PIN confirmation resets the stored login method to
                        // the default key.
                        resetDefaultLogin()
                        pinPrompt.refreshPinState()
                    }
                }
            }

            PrefKey.KEEP_USER_LOGGED_IN_KEY.key,
            -> {
                // Keep-logged-in users must pass account validation before they can change method.
                settingsHandler.showAccountValidation()
            }

            PrefKey.BIOMETRIC_KEY.key -> {
                // On success the user goes straight to method selection; on failure the presenter
                // shows the error code and message from the biometric response.
                authHelper.authenticate { biometricResponse ->
                    if (biometricResponse.success) {
                        settingsHandler.showLoginMethodSelection()
                    } else {
                        settingsHandler.showError(biometricResponse.errorCode, biometricResponse.errorMessage)
                    }
                }
            }

            PrefKey.PATTERN_LOCK_KEY.key -> {
                // Pattern users are sent to the presenter's authorize flow instead of a local
                // check.
                settingsHandler.showAuthorize()
            }

            else -> {
                // With no known method stored, the keepMeLoggedIn feature flag decides between
                // account validation and direct method selection.
                if (config.features.keepMeLoggedIn) {
                    settingsHandler.showAccountValidation()
                } else {
                    settingsHandler.showLoginMethodSelection()
                }
            }
        }
    }

    private fun updateLoginMethodText(context: Context) {
        val resources = context.resources
        val ui = binding
        // Matches the same keys as handleLoginMethod to pick the label. The PIN and pattern cases
        // also make their change rows visible; no branch hides them.
        when (settingsHandler.getLoginMethod()) {
            PrefKey.PIN_NUMBER_KEY.key -> {
                ui.labelFour.setText(resources.getString(StringRes.login_method_pin))
                ui.contentLayout.setVisibility(View.VISIBLE)
            }

            PrefKey.KEEP_USER_LOGGED_IN_KEY.key -> {
                ui.labelFour.setText(resources.getString(StringRes.login_method_keep_logged_in))
            }

            PrefKey.BIOMETRIC_KEY.key -> {
                ui.labelFour.setText(resources.getString(StringRes.login_method_biometric))
            }

            PrefKey.PATTERN_LOCK_KEY.key -> {
                ui.labelFour.setText(resources.getString(StringRes.login_method_pattern))
                ui.headerLayout.setVisibility(View.VISIBLE)
            }

            else -> {
                ui.labelFour.setText(resources.getString(StringRes.login_method_default))
            }
        }
    }

    private fun resetDefaultLogin() {
        // Only loginMethod is replaced; copy keeps every other field of the current user data, and
        // the result is assigned back to the repository.
        val userDataRepository: UserDataRepository = settingsHandler.getSessionManager()
        val currentData: UserData = userDataRepository.userData
        userDataRepository.userData = currentData.copy(loginMethod = PrefKey.DEFAULT_LOGIN_KEY.key)
    }

    fun navigateBack() {
        // Without an activity neither popBackStack nor hideSettingsOnUi runs, so the presenter is not told
        // the settings were hidden.
        val activity = this.activity ?: return

        // The top back-stack entry is popped before the presenter is told the settings are hidden.
        activity.supportFragmentManager.popBackStack()
        settingsHandler.hideSettingsOnUi()
    }

    companion object
}
