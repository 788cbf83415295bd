/*
 * Shows a list of login methods and acts on the one the user picks. The adapter set up in
 * onViewCreated sends a tapped method key to onLoginMethodSelected. That method compares the key
 * with PrefKey keys and then does one of three things: saves the key into the stored user data,
 * opens a further setup screen, or asks for confirmation first. Colors come from config's style
 * colors when ColorParser can read them, and from app color resources otherwise. Leaving the
 * screen is done by popping the activity's fragment back stack.
 */
package app.login3

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.banner.BaseErrorFragment
import app.banner.FontSet
import app.banner.ViewBindingFactory
import app.config3.ColorParser
import app.login.UserDataRepository
import app.login.userData
import app.brivevik.BriveVikFragment
import app.brivevik.PatternMode
import app.pin.QuickPinLoginController
import app.prefs.PrefKey
import app.res.ColorRes
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import app.res.StringResources
import app.settings.SettingsPresenter
import app.ui.binding.ListToolbarBinding as FragmentLoginMethodsSelectionBinding
import app.ui.binding.LinearButtonsBinding
import app.navigation.FragmentHelper
import styling.ButtonStyler
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk

/**
 * Takes a SettingsPresenter so that, when Sdk.isAlternateFlavor() is true, choosing the default
 * login shows its security warning instead of saving.
 */
class LoginMethodsSelectionFragment(
    private val settingsHandler: SettingsPresenter
) : BaseErrorFragment(), LoginMethodListener {

    /**
     * The binding reads the fragment's view, so it can be used from onViewCreated onward, not
     * earlier.
     */
    private val binding by ViewBindingFactory.create(this, FragmentLoginMethodsSelectionBinding::bind)

    override fun onLoginMethodSelected(loginMethodKey: String) {
        // With no attached activity, nothing is saved and no navigation happens.
        val activity = activity ?: return
        // A fresh repository is made per tap. Each saving branch reads userData and writes back a
        // copy in which only loginMethod changes, so all other fields are kept.
        val userDataRepository = UserDataRepository(activity)
        // A key matching none of the five PrefKey keys falls through and has no effect.
        when {
            // Biometric is saved at once, then the screen is popped and the startup screen opened.
            loginMethodKey == PrefKey.BIOMETRIC_KEY.key -> {
                userDataRepository.userData = userDataRepository.userData.copy(loginMethod = loginMethodKey)
                activity.supportFragmentManager.popBackStack()
                (activity as? MainWebViewActivity)?.openStartupScreen() ?: return
            }
            loginMethodKey == PrefKey.DEFAULT_LOGIN_KEY.key -> {
                activity.supportFragmentManager.popBackStack()
                // In the alternate flavor the default login is not saved here; after popping, the
                // presenter's security warning is shown instead.
                if (Sdk.isAlternateFlavor()) {
                    settingsHandler.showSecurityWarning()
                } else {
                    userDataRepository.userData = userDataRepository.userData.copy(loginMethod = loginMethodKey)
                    (activity as? MainWebViewActivity)?.openStartupScreen() ?: return
                }
            }
            // Saving waits for the dialog's accept button, and cancel leaves the stored method
            // unchanged.
            loginMethodKey == PrefKey.KEEP_USER_LOGGED_IN_KEY.key -> {
                showConfirmDialog {
                    userDataRepository.userData = userDataRepository.userData.copy(loginMethod = loginMethodKey)
                    activity.supportFragmentManager.popBackStack()
                }
            }
            // Pattern lock is not saved here. BriveVikFragment in ENTER_NEW mode replaces the
            // container and is added to the back stack, so back returns to this list.
            loginMethodKey == PrefKey.PATTERN_LOCK_KEY.key -> {
                activity.supportFragmentManager.beginTransaction()
                    .replace(IdRes.fragmentContainer, BriveVikFragment(PatternMode.ENTER_NEW).newInstance())
                    .addToBackStack(null)
                    .commit()
            }
            // The PIN is saved only when the callback reports true, and then the whole back stack
            // is cleared. When it reports false, just one entry is popped.
            loginMethodKey == PrefKey.PIN_NUMBER_KEY.key -> {
                QuickPinLoginController(activity, false, config)
                    .showQuickPinLoginWithCallback {
                        if (it) {
                            userDataRepository.userData = userDataRepository.userData.copy(loginMethod = loginMethodKey)
                            FragmentHelper.clearBackStack(activity.supportFragmentManager)
                        } else {
                            activity.supportFragmentManager.popBackStack()
                        }
                    }
            }
        }
    }

    /**
     * Inflates without attaching to the container, because the fragment manager attaches the
     * returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(LayoutRes.fragmentLoginMethodsSelection, container, false)

    override val argumentKey = "LoginMethodsSelectionFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return

        // Styling runs before the list adapter is set, and every styling step reads config.
        applyColors()
        applyTypeface()
        applyNavigationIcon()

        binding.listView.apply {
            // The adapter gets the application context and this fragment as its listener, which is
            // how taps reach onLoginMethodSelected.
            adapter = LoginMethodsAdapter(activity.applicationContext, this@LoginMethodsSelectionFragment, config)
            layoutManager = LinearLayoutManager(this@LoginMethodsSelectionFragment.context)
        }

        // Tapping the frame layout closes the screen by popping the back stack.
        binding.frameLayout.setOnClickListener {
            popBackStackOnClick(activity, it)
        }
    }

    private fun popBackStackOnClick(activity: FragmentActivity, view: View) {
        activity.supportFragmentManager.popBackStack()
    }

    /**
     * Each color is tried from config first; when ColorParser yields null, the matching ColorRes
     * resource is used instead. The root and the list share the picker background color.
     */
    private fun applyColors() {
        binding.root.setBackgroundColor(
            ColorParser.parse(config.style.colors.loginOptionsPickerBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.loginOptionsPickerBackground)
        )

        binding.toolbar.setBackgroundColor(
            ColorParser.parse(config.style.colors.loginOptionsToolbarBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.loginOptionsToolbarBackground)
        )

        binding.toolbar.setTitleTextColor(
            ColorParser.parse(config.style.colors.loginOptionsToolbarText)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.loginOptionsToolbarText)
        )

        binding.emptyText.setTextColor(
            ColorParser.parse(config.style.colors.settingsViewTitle)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.settingsViewTitle)
        )

        // The tint is wrapped in a single-color ColorStateList so every state of the icon gets the
        // same color.
        binding.iconView.setImageTintList(
            ColorStateList.valueOf(
                ColorParser.parse(config.style.colors.loginOptionsToolbarImage)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.loginOptionsToolbarImage)
            )
        )

        binding.listView.setBackgroundColor(
            ColorParser.parse(config.style.colors.loginOptionsPickerBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.loginOptionsPickerBackground)
        )
    }

    /**
     * Only the empty text gets the title typeface, and the alternate flavor also shows it in
     * capitals.
     */
    private fun applyTypeface() {
        val fontSet = FontSet(context)
        binding.emptyText.typeface = fontSet.titleTypeface
        if (Sdk.isAlternateFlavor()) {
            binding.emptyText.isAllCaps = true
        }
    }

    /**
     * The alternate flavor swaps in its own navigation drawable.
     */
    private fun applyNavigationIcon() {
        var navIcon = DrawableRes.navigationIcon
        if (Sdk.isAlternateFlavor()) {
            navIcon = DrawableRes.navigationIconAlternate
        }
        val drawable = ResourcesCompat.getDrawable(resources, navIcon, null)
        binding.toolbar.navigationIcon = drawable
    }

    /**
     * The title joins the question, a space, the action and a question mark. For example, "Q" and
     * "A" give "Q A?".
     */
    private fun showConfirmDialog(onAccept: () -> Unit) {
        val text = getString(StringResources.confirmQuestion) + " " + getString(StringResources.confirmAction) + "?"
        val builder = AlertDialog.Builder(requireActivity())
        val dialogView = LinearButtonsBinding.inflate(layoutInflater).apply {
            ButtonStyler.style(this, config.style.colors)
        }
        builder.setView(dialogView.root)
        val dialog = builder.create()
        // The dialog is shown before its texts and fonts are filled in, so they are set on views
        // that are already live.
        dialog.show()

        // The progress bar is hidden because this dialog only asks for confirmation.
        dialogView.progressBar.visibility = android.view.View.GONE
        dialogView.statusText.text = text
        dialogView.statusText.setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dialogTitleText))
        dialogView.textView.text = getString(StringResources.confirmMessage)
        dialogView.textView.setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.dialogMessageText))

        dialogView.tertiaryButton.text = getString(StringResources.confirmAction)
        dialogView.secondaryButton.text = getString(StringResources.cancel)

        // Accept runs onAccept first, so the data is saved and the back stack popped before the
        // dialog is dismissed and the startup screen opened.
        dialogView.tertiaryButton.setOnClickListener {
            onAccept()
            dialog.dismiss()
            (activity as? MainWebViewActivity)?.openStartupScreen()
        }

        // Cancel also opens the startup screen, just without saving.
        dialogView.secondaryButton.setOnClickListener {
            dialog.dismiss()
            (activity as? MainWebViewActivity)?.openStartupScreen()
        }

        // Both buttons share the call-to-action typeface, while the title and message use the
        // title and text typefaces.
        val fontSet = FontSet(context)
        dialogView.statusText.typeface = fontSet.titleTypeface
        dialogView.textView.typeface = fontSet.textTypeface
        dialogView.secondaryButton.typeface = fontSet.ctaButtonTypeface
        dialogView.tertiaryButton.typeface = fontSet.ctaButtonTypeface

    }
}
