/*
 * Runs the login screen: it styles the form from the config's colors, falling back to resource
 * colors, and wires the register and forgot-password links to stored, config or language-localized
 * URLs. It also checks the typed credentials before handing them to LoginPresenter. onViewCreated
 * runs every setup step on the binding and creates the presenter last. Errors can arrive from
 * outside through errorMessage, which the setter pushes to the UI thread, or come from local
 * validation. Both paths end in showErrors, which also calls setLoading(false) to restore the
 * buttons hidden while a login is in progress.
 */
package app.login2

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.banner.BaseErrorFragment
import app.banner.BuildInfoTapListener
import app.banner.FontSet
import app.banner.ViewBindingFactory
import app.config3.ColorParser
import app.login.UserDataRepository
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.ColorRes
import app.res.LayoutRes
import app.res.StringRes
import app.ui.binding.ScrollFormBinding as FragmentLoginBinding
import app.utils.hideKeyboard
import app.utils.hideViews
import app.utils.isValidUrl
import app.utils.logClickEvent
import app.utils.safeContext
import app.utils.showViews
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.runBlocking

class LoginFragment: BaseErrorFragment() {

    /**
     * Returned by argumentKey, so it must stay stable for anything that looks this fragment up
     * by that key.
     */
    private val tag: String = "loginFragment"
    /**
     * The lazy delay means context is first read when the prefs are used, after the fragment is
     * attached, not when the fragment is constructed.
     */
    private val prefsLazy = lazy { PrefsManager(safeContext(context)) }
    private val buildInfoTapListenerLazy = lazy { BuildInfoTapListener(safeContext(context), config) }
    /**
     * The host must be a MainWebViewActivity, because the first access casts context and throws a
     * ClassCastException for any other host.
     */
    private val webActivityLazy = lazy { context as MainWebViewActivity }
    /**
     * Built from the host activity on first use; both loadSavedUsername and onLoginClick read and
     * write user data through this one instance.
     */
    private val userDataRepositoryLazy = lazy { UserDataRepository(webActivity) }
    private val binding by ViewBindingFactory(LoginBindingFactory)
    private var presenter: LoginPresenter? = null

    private val session get() = prefsLazy.value
    private val webActivity get() = webActivityLazy.value
    private val buildInfoTapListener get() = buildInfoTapListenerLazy.value
    /**
     * Read from prefs on every access, so the value reflects whatever is stored now, or null when
     * the key is unset.
     */
    private val forgotDetailsUrl get() = session.getString(PrefKey.FORGOT_DETAILS_URL, null)
    private val registrationUrl get() = session.getString(PrefKey.REGISTRATION_URL, null)
    private val userDataRepository get() = userDataRepositoryLazy.value

    // The form layout's buttons and texts under their login-screen roles.
    private val FragmentLoginBinding.loginButton get() = secondButton
    private val FragmentLoginBinding.registerButton get() = thirdButton
    private val FragmentLoginBinding.notMemberText get() = titleText
    private val FragmentLoginBinding.forgotDetails get() = errorText
    private val FragmentLoginBinding.loginSeparatorLine get() = dividerView

    /**
     * Each link has a feature flag. When the flag is off, the link's views are hidden. When it is
     * on, externalLinksConfiguredByDbx picks the web variant, which uses a stored and localized
     * URL, over the variant that uses the config URL.
     */
    private fun FragmentLoginBinding.setupButtons() {
            // toggle visibility for register button
            if (config.features.registration) {
                if (config.features.externalLinksConfiguredByDbx) setupRegisterWeb() else setupRegister()
            } else {
                hideViews(listOf(registerButton, notMemberText, loginSeparatorLine))
            }

            // toggle visibility for forgot password button
            if (config.features.lostPassword) {
                if (config.features.externalLinksConfiguredByDbx) setupForgotPasswordWeb() else setupForgotPassword()
            } else {
                forgotDetails.visibility = View.GONE
            }
    }

    /**
     * An edit in either field clears the error marks on both layouts and hides the error panel, so
     * a stale error never stays up while the user corrects input.
     */
    private val errorClearingWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            binding.passwordLayout.error = null
            binding.inputLayout.error = null
            binding.middleLayout.visibility = View.GONE
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * The first language preference found wins: LANGUAGE, then SELECTED_LANGUAGE, then
     * DEFAULT_LANGUAGE. For example, "a/insertCurrentLanguageHere/b" with LANGUAGE "de" gives
     * "a/de/b". A null URL, or no language stored at all, gives null, and the click handler then
     * reports a broken link.
     */
    private fun localizeUrl(url: String?): String? {
        if (url == null) return null

        val lang = session.getString(PrefKey.LANGUAGE, null)
        val selectedLang = session.getString(PrefKey.SELECTED_LANGUAGE, null)
        var defaultLang = session.getString(PrefKey.DEFAULT_LANGUAGE, null)

        return when{
            lang != null -> url.replace("insertCurrentLanguageHere", lang)
            selectedLang != null -> url.replace("insertCurrentLanguageHere", selectedLang)
            defaultLang != null -> url.replace("insertCurrentLanguageHere", defaultLang)
            else -> null
        }
    }

    /**
     * Nothing is wired when the config URL is empty. The stored FORGOT_DETAILS_URL is still
     * ignored in that case, and the visible link has no click listener.
     */
    private fun FragmentLoginBinding.setupForgotPassword() {
        val url = config.urls.lostPassword.url
        if (url.isNotEmpty()) {
            val title = getString(StringRes.lost_password)
            // use the stored forgot details link
            val storedOrConfigUrl = if (session.getString(PrefKey.FORGOT_DETAILS_URL, null) != null) {
                session.getString(PrefKey.FORGOT_DETAILS_URL, null)
            }
            // use the old link as a fallback
            else url
            forgotDetails.setOnClickListener { onForgotPasswordClick(storedOrConfigUrl, title) }
        }
    }

    /**
     * The URL is localized once, at setup, and the click handler reports a broken link when the
     * result is null.
     */
    private fun FragmentLoginBinding.setupForgotPasswordWeb() {
        var url = localizeUrl(forgotDetailsUrl) // insert the current language into the url
        val title = getString(StringRes.lost_password)
        forgotDetails.setOnClickListener { onForgotPasswordWebClick(url, title) }
    }

    /**
     * This follows the same rules as setupForgotPassword: it does nothing when the config
     * registration URL is empty, and otherwise prefers the stored REGISTRATION_URL.
     */
    private fun FragmentLoginBinding.setupRegister() {
        val url = config.urls.registration.url
        if (url.isNotEmpty()) {
            val title = getString(StringRes.registration)
            // use the stored registration link
            val storedOrConfigUrl = if (session.getString(PrefKey.REGISTRATION_URL, null) != null) {
                session.getString(PrefKey.REGISTRATION_URL, null)
            }
            // use the old link as a fallback
            else url
            registerButton.setOnClickListener { onRegisterClick(storedOrConfigUrl, title) }
        }
    }

    private fun FragmentLoginBinding.setupRegisterWeb() {
        val url = localizeUrl(registrationUrl) // insert the current language into the url
        val title = getString(StringRes.registration)
        registerButton.setOnClickListener { onRegisterWebClick(url, title) }
    }

    /**
     * While the presenter is still null, that is, before onViewCreated finishes, the call is
     * skipped.
     */
    private fun openLink(url: String, title: String) {
        presenter?.openFragment(title, url)
    }

    /**
     * It formats the app name into login_title. A null or blank SDK app name is replaced by
     * default_app_name, and the result is null if the activity has no resources.
     */
    private fun buildTitle(): String? {
        var customName: String? = Sdk.instance.appName
        if (customName.isNullOrBlank()) customName = webActivity.resources?.getString(StringRes.default_app_name)
        return webActivity.resources?.getString(StringRes.login_title, customName)
    }

    private fun FragmentLoginBinding.applyTypefaces() {
        val fonts = FontSet(context)

        subtitleText.typeface = fonts.textTypeface

        labelText.typeface = fonts.titleTypeface

        passwordHint.typeface = fonts.textTypeface
        passwordField.typeface = fonts.textTypeface

        hintText.typeface = fonts.textTypeface
        inputField.typeface = fonts.textTypeface

        loginButton.typeface = fonts.ctaButtonTypeface
        forgotDetails.typeface = fonts.buttonTypeface
        notMemberText.typeface = fonts.buttonTypeface

        registerButton.typeface = fonts.ctaButtonTypeface
    }

    /**
     * The close area hides the login view through the presenter. Taps on the form and bottom areas
     * go to the build-info tap listener.
     */
    private fun FragmentLoginBinding.setupListeners() {
        frameLayout.setOnClickListener { onCloseClick() }

        // The binding is passed along so onLoginClick reads the current field contents when the
        // tap happens.
        loginButton.setOnClickListener { onLoginClick(this, it) }

        passwordField.addTextChangedListener(errorClearingWatcher)
        inputField.addTextChangedListener(errorClearingWatcher)

        bottomLayout.setOnClickListener(buildInfoTapListener)
        formLayout.setOnClickListener(buildInfoTapListener)
    }

    /**
     * The title is built at runtime. The two hint texts are trimmed, which removes any padding
     * whitespace in the layout strings.
     */
    private fun FragmentLoginBinding.setupTexts() {
        labelText.text = buildTitle()
        passwordHint.text = passwordHint.text.trim()
        hintText.text = hintText.text.trim()
    }

    /**
     * This blocks until the repository returns the saved user data. The saved user name is put
     * into passwordField, the same field onLoginClick reads the username from.
     */
    private fun FragmentLoginBinding.loadSavedUsername() {
        var username =  runBlocking {  userDataRepository.getUserData().loginDetails.userName  }
        passwordField.setText(username)
    }

    /**
     * Shows an error that arrived through errorMessage before the view existed.
     */
    private fun FragmentLoginBinding.showPendingError() {
        // When errorMessage was set before the view existed, the setter's UI-thread update may not
        // have shown it, so it is shown here from the stored field.
        if (errorMessage == null) return
        showErrors(false,false, errorMessage)
    }

    /**
     * Every color follows the same rule: the config color string is parsed, and if ColorParser
     * returns null, the matching resource color is used instead. Several views share one key.
     * loginViewBackground colors both the root and bottomLayout, loginViewPasswordText colors
     * passwordField, hintText and inputField, and loginViewEditTextBorder colors both field
     * outlines.
     */
    private fun FragmentLoginBinding.applyColors() {
        root.setBackgroundColor(
            ColorParser.parseColor(config.style.colors.loginViewBackground)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_background)
        )

        bottomLayout.setBackgroundColor(
            ColorParser.parseColor(config.style.colors.loginViewBackground)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_background)
        )

        formLayout.setBackgroundColor(
            ColorParser.parseColor(config.style.colors.loginViewTopBar)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_top_bar)
        )

        firstButton.backgroundTintList = ColorStateList.valueOf(
            ColorParser.parseColor(config.style.colors.loginViewCloseButton)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_close_button)
        )

        labelText.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewTitle)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_title)
        )

        imageView.backgroundTintList = ColorStateList.valueOf(
            ColorParser.parseColor(config.style.colors.loginViewErrorIcon)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_error_icon)
        )

        subtitleText.setTextColor(
            ColorStateList.valueOf(
                ColorParser.parseColor(config.style.colors.loginViewErrorText)
                    ?: ContextCompat.getColor(root.context, ColorRes.login_view_error_text)
            )
        )

        passwordHint.setTextColor(
            ColorStateList.valueOf(
                ColorParser.parseColor(config.style.colors.loginViewUsernameText)
                    ?: ContextCompat.getColor(root.context, ColorRes.login_view_username_text)
            )
        )

        passwordLayout.boxBackgroundColor =
            ColorParser.parseColor(config.style.colors.loginViewUserNameBackground)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_username_background)

        passwordLayout.setBoxStrokeColor(
            ColorParser.parseColor(config.style.colors.loginViewEditTextBorder)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_edit_text_border)
        )

        passwordField.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewPasswordText)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_password_text)
        )

        hintText.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewPasswordText)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_password_text)
        )

        // The end icon may be absent. In that case the whole tint block is skipped, including the
        // color lookup.
        inputLayout.endIconDrawable?.apply {
            val iconColor = ColorParser.parseColor(config.style.colors.loginViewPasswordToggle)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_password_toggle)
            this.setTint(iconColor)
        }

        inputLayout.boxBackgroundColor =
            ColorParser.parseColor(config.style.colors.loginViewPasswordBackground)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_password_background)

        inputLayout.setBoxStrokeColor(
            ColorParser.parseColor(config.style.colors.loginViewEditTextBorder)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_edit_text_border)
        )

        inputField.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewPasswordText)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_password_text)
        )

        loginButton.backgroundTintList = ColorStateList.valueOf(
            ColorParser.parseColor(config.style.colors.loginViewLoginButtonBackground)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_login_button_background)
        )

        loginButton.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewLoginButtonText)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_login_button_text)
        )

        forgotDetails.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewForgotPasswordButton)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_forgot_password_button)
        )

        loginSeparatorLine.setBackgroundColor(
            ColorParser.parseColor(config.style.colors.loginViewSeparator)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_separator)
        )

        notMemberText.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewNotMemberText)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_not_member_text)
        )

        registerButton.backgroundTintList = ColorStateList.valueOf(
            ColorParser.parseColor(config.style.colors.loginViewRegisterButtonBackground)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_register_button_background)
        )

        registerButton.strokeColor = ColorStateList.valueOf(
            ColorParser.parseColor(config.style.colors.loginViewRegisterButtonBorder)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_register_button_border)
        )

        registerButton.setTextColor(
            ColorParser.parseColor(config.style.colors.loginViewRegisterButtonText)
                ?: ContextCompat.getColor(root.context, ColorRes.login_view_register_button_text)
        )
    }

    /**
     * It hides any earlier error, shows the progress bar and hides the keyboard before validating.
     * Both values are trimmed, so input of only spaces counts as empty. For example, "  bob " with
     * an empty password becomes "bob" and "", which leads to showErrors(noPassword = true).
     */
    private fun onLoginClick(binding: FragmentLoginBinding, view: View) {
        binding.middleLayout.visibility = View.GONE
        setLoading(true)
        view.hideKeyboard()
        val username = binding.passwordField.text.toString().trim()
        val password = binding.inputField.text.toString().trim()

        if (username.isNotEmpty() && password.isNotEmpty()) {
            // The credentials are saved in the repository, keeping the rest of the user data,
            // before the presenter is asked to log in. The saved username is what
            // loadSavedUsername restores next time.
            userDataRepository.setUserData(userDataRepository.getUserData().copy(loginDetails = app.login.LoginDetails(username, password)))
            presenter?.loginWithCredentials(username, password)
        }
        else if (username.isEmpty() && password.isEmpty()){
            binding.showErrors(true, true)
        }
        else if (username.isEmpty()){
            binding.showErrors(noUsername = true)
        }
        else if (password.isEmpty()){
            binding.showErrors(noPassword = true)
        }
    }


    private fun onCloseClick() {
        presenter?.hideLoginView()
    }

    /**
     * A tap is ignored while the progress bar shows. The URL must be non-null, non-blank and pass
     * isValidUrl before it is opened and the click is logged. Any other URL gives a broken-link
     * toast.
     */
    private fun onRegisterClick(url: String?, title: String) {
        if (binding.progressBar.isVisible) return
        if (url != null && !url.isBlank() && url.isValidUrl()) {
            openLink(url, title)
            webActivity.logClickEvent(config, "native_register")
        }
        else{
            reportBrokenLink(LoginLinkTarget.Register)
        }
    }

    /**
     * Unlike onRegisterClick, the URL is checked first. An invalid URL therefore reports a broken
     * link even while loading, and only a valid one is held back by the progress bar.
     */
    private fun onRegisterWebClick(url: String?, title: String) {
        if(url != null && url.isValidUrl()){
            if (binding.progressBar.isVisible) return
            openLink(url, title)
            webActivity.logClickEvent(config, "native_register")
        }
        else{
            reportBrokenLink(LoginLinkTarget.Register)
        }
    }

    /**
     * This follows the same rules as onRegisterClick, but it logs a different click event and
     * reports the ForgotDetails link on failure.
     */
    private fun onForgotPasswordClick(url: String?, title: String) {
        if (binding.progressBar.isVisible) return
        if (url != null && !url.isBlank() && url.isValidUrl()) {
            openLink(url, title)
            webActivity.logClickEvent(config, "native_forgot_password")
        }
        else{
            reportBrokenLink(LoginLinkTarget.ForgotDetails)
        }
    }

    /**
     * This uses the same check order as onRegisterWebClick: the URL is validated before the
     * progress-bar check.
     */
    private fun onForgotPasswordWebClick(url: String?, title: String) {
        if(url != null && url.isValidUrl()){
            if (binding.progressBar.isVisible) return
            openLink(url, title)
            webActivity.logClickEvent(config, "native_forgot_password")
        }
        else{
            reportBrokenLink(LoginLinkTarget.ForgotDetails)
        }
    }

    /**
     * Loading hides every action view so the user cannot trigger a second action. Ending it shows
     * the login button and forgotDetails no matter which features are on.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            binding.progressBar.visibility = View.VISIBLE
            hideViews(listOf(
                binding.loginButton,
                binding.registerButton,
                binding.notMemberText,
                binding.loginSeparatorLine,
                binding.forgotDetails
            ))
        } else {
            binding.progressBar.visibility = View.GONE
            showViews(listOf(binding.loginButton, binding.forgotDetails))
            // The register group follows the registration feature flag again, because this runs
            // after setupButtons and would otherwise undo its hiding.
            if(config.features.registration){
                showViews(listOf(binding.registerButton, binding.notMemberText, binding.loginSeparatorLine))
            }
            else{
                hideViews(listOf(binding.registerButton, binding.notMemberText, binding.loginSeparatorLine))
            }
        }
    }

    /**
     * The user sees a long toast, and Crashlytics gets a log line that names the enum value, for
     * example Register or ForgotDetails.
     */
    private fun reportBrokenLink(link: LoginLinkTarget){
        Toast.makeText(
            webActivity,
            webActivity.resources.getString(StringRes.broken_link_message),
            Toast.LENGTH_LONG
        ).show()

        FirebaseCrashlytics.getInstance().log("[ANDROID] $link Url is not working. Check the config.json file and the CustomerConfigJson class in the code")
    }


    /**
     * The default text is resolved at each call. A null text passed in explicitly also falls back
     * to login_error.
     */
    private fun FragmentLoginBinding.showErrors(
        noPassword: Boolean = false,
        noUsername: Boolean = false,
        text: String? = getString(StringRes.login_error)
    ) {
        // A single space puts the layout into its error state without a message under the field.
        // The message itself appears in subtitleText.
        if (noPassword) {
            inputLayout.error = " "
        }
        if (noUsername) {
            passwordLayout.error = " "
        }

        middleLayout.visibility = View.VISIBLE
        subtitleText.text = text ?: getString(StringRes.login_error)
        // Showing an error always ends the loading state, which brings the action buttons back.
        setLoading(false)
    }

    /**
     * The value is stored first, so showPendingError can read it later. The view update is posted
     * to the UI thread, and it is skipped when the fragment has no activity.
     */
    override var errorMessage: String? = null
        set(message) {
            field = message
            activity?.runOnUiThread {
                updateError(message)
            }
        }

    override val argumentKey: String
        get() = tag

    /**
     * A null message hides the error panel. Any other message is shown through showErrors, which
     * also ends loading.
     */
    private fun updateError(message: String?) {
        if (message == null) {
            binding.middleLayout.visibility = View.GONE
        } else {
            binding.showErrors(text = message )
        }
    }

    enum class LoginLinkTarget() {
        Register,
        ForgotDetails
    }

    companion object {
        /**
         * The fragment must be a LoginFragment. Otherwise the cast throws a ClassCastException.
         */
        fun setErrorMessage(fragment: Fragment, message: String?) {
            (fragment as LoginFragment).errorMessage = message
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_login, container, false)
    }

    /**
     * The presenter is reset when the fragment is destroyed, not when only its view is.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.reset()
    }

    override fun onStop() {
        super.onStop()
        view?.hideKeyboard()
    }

    /**
     * The setup order matters: colors, texts, fonts, listeners, buttons, saved username, then any
     * pending error. setupButtons must run after setupListeners, and it hides the register group
     * when that feature is off.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.applyColors()
        binding.setupTexts()
        binding.applyTypefaces()
        binding.setupListeners()
        binding.setupButtons()
        binding.loadSavedUsername()
        binding.showPendingError()
        // The presenter is created last. Until this line, presenter calls are skipped because
        // presenter is null.
        presenter = LoginPresenter(webActivity, config)
    }

}
