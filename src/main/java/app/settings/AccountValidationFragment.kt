package app.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.res.ColorRes
import app.res.LayoutRes
import app.ui.binding.FormBinding
import app.config3.ColorParser
import app.viewutils.DialogButtonStyler
import app.utils.KeyboardUtils
import app.login2.LoginPresenter
import app.banner.BaseErrorFragment
import app.banner.FontSet
import app.banner.ViewBindingFactory

/**
 * Fragment for validating the user's account credentials (username and password).
 *
 * This fragment displays a UI for users to input their username and password for verification.
 * It provides styled UI components, keyboard handling, and a login button to trigger the validation.
 *
 */
class AccountValidationFragment : BaseErrorFragment() {

    private var callback: SettingsListener? = null

    override val argumentKey: String = "accountValidationFragment"
    override var errorMessage: String?
        get() = pendingMessage
        set(value) {
        pendingMessage = value
        // The message is stored first so onViewCreated can show it if the view does not exist yet.
        // With no activity attached or no view, it is only stored.
        activity?.runOnUiThread {
            if (view != null) postError(this, value)
        }
    }

    var pendingMessage: String? = null
        private set

    private val binding: FormBinding by ViewBindingFactory.create(this, FormBinding::bind)

    private var presenter: LoginPresenter? = null

    /**
     * Inflates the fragment layout.
     *
     * @param inflater The LayoutInflater object.
     * @param container The parent view.
     * @param savedInstanceState Bundle containing saved state.
     * @return The inflated view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_account_validation, container, false)
    }


        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // If the fragment is not attached, this returns before the presenter and listeners are
            // set up, so the login button does nothing.
            val context = activity ?: return
            presenter = LoginPresenter(context, config)

            applyColors()
            trimTexts()
            applyTypefaces()
            setupListeners()
            // Shows any message passed in before the view existed. A null message hides the error
            // container.
            showError(pendingMessage)
        }



    /**
     * Applies color themes to UI components from config.
     */
    private fun applyColors() {
        val palette = config.style.colors
        // title + background
        binding.root.setBackgroundColor(
            (ColorParser.parse(palette.validationBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.validation_background))
        )

        // Uses the same colour as the background, so the tint never differs from it.
        binding.root.backgroundTintList = ColorStateList.valueOf(
            (ColorParser.parse(palette.validationBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.validation_background))
        )
        binding.toolbar.setBackgroundColor(
            (ColorParser.parse(palette.validationToolbarColor)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.validation_toolbar))
        )
        binding.subtitleText.setTextColor(
            (ColorParser.parse(palette.validationTitle)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.validation_title))
        )
        binding.subtitleText.setBackgroundColor(
            (ColorParser.parse(palette.validationTitleBackGround)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.validation_title_background))
        )
        binding.iconView.imageTintList = ColorStateList.valueOf(
            (ColorParser.parse(palette.validationCloseIconColor)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.validation_close_icon))
        )

        // error + text
        binding.titleText.setTextColor(
            (ColorParser.parse(palette.loginViewErrorText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_error_text))
        )

        // username
        binding.emailError.setTextColor(
            (ColorParser.parse(palette.loginViewUsernameText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_username_text))
        )
        // Both input boxes share the single loginViewEditTextBorder colour for their stroke.
        binding.emailLayout.setBoxStrokeColor(
            (ColorParser.parse(palette.loginViewEditTextBorder)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_edit_text_border))
        )
        binding.emailLayout.setBoxBackgroundColor(
            (ColorParser.parse(palette.loginViewUserNameBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_username_background))
        )
        binding.emailField.setTextColor(
            (ColorParser.parse(palette.loginViewUsernameText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_username_text))
        )

        // password
        binding.nameError.setTextColor(
            (ColorParser.parse(palette.loginViewPasswordText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_password_text))
        )
        binding.nameLayout.setBoxBackgroundColor(
            (ColorParser.parse(palette.loginViewPasswordBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_password_background))
        )
        binding.nameLayout.setBoxStrokeColor(
            (ColorParser.parse(palette.loginViewEditTextBorder)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_edit_text_border))
        )
        // If the layout has no end icon, this is skipped and the toggle is not tinted.
        binding.nameLayout.endIconDrawable?.setTint(
            (ColorParser.parse(palette.loginViewPasswordToggle)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_password_toggle))
        )
        binding.nameField.setTextColor(
            (ColorParser.parse(palette.loginViewPasswordText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_password_text))
        )

        // button
        DialogButtonStyler.applyNegativeStyle(
            binding.actionButton,
            textColor = (ColorParser.parse(palette.loginViewLoginButtonText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_button_text)),
            borderColor = (ColorParser.parse(palette.loginViewLoginButtonBorder)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_button_border)),
            backgroundColor = (ColorParser.parse(palette.loginViewLoginButtonBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.login_button_background))
        )
    }

    /**
     * Applies the configured typefaces to the title and the button.
     */
    private fun applyTypefaces() {
        val fontSet = FontSet(context)

        binding.subtitleText.typeface = fontSet.titleTypeface
        binding.actionButton.typeface = fontSet.ctaButtonTypeface
    }

    /**
     * Trims whitespace from the button and label texts.
     */
    private fun trimTexts() {
        // Strips leading and trailing whitespace from the texts the layout supplies. The values
        // themselves are left unchanged.
        binding.actionButton.apply { text = text.toString().trim() }
        binding.emailError.apply { text = text.toString().trim() }
        binding.nameError.apply { text = text.toString().trim() }
    }

    /**
     * Handles errors by either showing or hiding the error message view.
     *
     * @param errorMessage Error message to display or `null` to hide.
     */
    private fun showError(errorMessage: String?) {
        // Only null hides the container. An empty string keeps it visible with blank text.
        if (errorMessage == null) {
            binding.titleText.text = ""
            binding.contentLayout.visibility = View.GONE
        } else {
            binding.titleText.text = errorMessage
            binding.contentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Sets up UI event listeners for back navigation and login button.
     */
    private fun setupListeners() {
        val mainActivity = activity ?: return
        // close icon
        binding.frameLayout.setOnClickListener {
            // The keyboard is hidden before popping, while the clicked view is still attached.
            KeyboardUtils.hideKeyboard(it)
            mainActivity.supportFragmentManager.popBackStack()
        }
        // login action
        binding.actionButton.setOnClickListener {
            KeyboardUtils.hideKeyboard(it)
            binding.actionButton.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            // The credential check runs synchronously inside the click handler. If there is no
            // presenter, nothing is checked and the button is restored straight away.
            presenter?.let { presenter ->
                when (presenter.checkCredentials(
                    binding.emailField.text.toString(),
                    binding.nameField.text.toString()
                )) {
                    // A failed check is reported only through the listener, not shown here. With
                    // no listener set, a failure has no visible effect.
                    false -> {
                        callback?.onValidationRequested("Wrong username or password")
                    }

                    // Success pops this screen and moves on only when a listener is set. Without
                    // one, the screen stays open.
                    true -> {
                        callback?.apply {
                            mainActivity.supportFragmentManager.popBackStack()
                            showLoginMethodSelection()
                        }
                    }
                }
            }
            // The button is restored after every outcome, including success and a missing
            // presenter.
            binding.progressBar.visibility = View.GONE
            binding.actionButton.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the listener for SettingsListener events.
     *
     * @param listener The callback implementation.
     */
    fun setListener(listener: SettingsListener?) {
        callback = listener
    }

    companion object {
        private fun postError(fragment: AccountValidationFragment, message: String?) {
            // Reaches the private showError from the static helper. Callers go through
            // setErrorMessage so the message is also stored for later.
            fragment.showError(message)
        }

        /**
         * Passes an optional error message to the given AccountValidationFragment.
         *
         * @param fragment The AccountValidationFragment instance.
         * @param error Error message to display, or null.
         */
        fun show(fragment: Fragment, error: String?) {
            // The cast throws ClassCastException if any other Fragment type is passed.
            with(fragment as AccountValidationFragment) {
                errorMessage = error
            }

        }
    }
}
