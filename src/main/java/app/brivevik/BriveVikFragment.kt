/*
 * Shows the pattern-lock screen and hands its input and button taps to a lazily built
 * BriveVikPresenter. Once the view exists, the pattern view gets the presenter as its delegate,
 * colors and typefaces are applied, and the presenter's two LiveData streams drive the text. State
 * changes rewrite the message line and the submit button's visibility, while presenter messages go
 * to the title line.
 */
package app.brivevik

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.banner.BaseErrorFragment
import app.banner.FontSet
import app.banner.ViewBindingFactory
import app.config3.ColorParser
import app.res.ColorRes
import app.res.LayoutRes
import app.util.ConfigProvider
import app.ui.binding.BriveVikBinding

class BriveVikFragment(state: PatternMode) : BaseErrorFragment() {

    private val patternKey = "briveVikFragment"
    /**
     * Created on first access, which is the delegate assignment in onViewCreated. It gets the
     * starting mode, and from then on only the presenter changes the mode.
     */
    private val presenter by lazy { BriveVikPresenter(ConfigProvider.resolve(context), config, state) }
    private val binding by ViewBindingFactory.create(this, BriveVikBinder)

    private object BriveVikBinder : (View) -> BriveVikBinding {
        override fun invoke(view: View) = BriveVikBinding.bind(view)
    }

    // ---------- Properties ----------

    override val argumentKey: String get() {
        return patternKey
    }

    // ---------- onCreateView ----------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_pattern_login, container, false)
    }

    // ---------- onViewCreated ----------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.patternView.delegate = presenter
        applyColors()
        // bindListeners gets the current mode straight away, because stateLiveData is created
        // holding the starting state, so renderState runs as soon as the view lifecycle is
        // started.
        bindListeners()
        applyTypefaces()
    }

    // ---------- UI updates ----------

    private fun renderState(state: PatternMode) {
        // The instruction comes from state.describe, while presenter messages use titleView, so a
        // mode change does not erase an error message.
        binding.messageView.text = state.describe(context)
        updateProgress(state)
    }

    private fun renderMessage(message: String) {
        binding.titleView.text = message
    }

    private fun onCancelClick(view: View) {
        presenter.onCancelClick()
    }

    private fun onLogoutClick(view: View) {
        presenter.onLogoutClick()
    }

    private fun updateProgress(state: PatternMode) {
        binding.apply {
            // Hidden first, then shown only for LOGIN, CONFIRM_CURRENT and AUTHORIZE. ENTER_NEW
            // and CONFIRM_NEW fall to else and stay invisible, which still keeps the button's
            // layout space.
            submitButton.isInvisible = true

            when (state) {
                PatternMode.LOGIN,
                PatternMode.CONFIRM_CURRENT,
                PatternMode.AUTHORIZE -> submitButton.isVisible = true

                else -> {}
            }
        }
    }

    // ---------- Colors / Typefaces / Bind ----------

    private fun applyColors() {
        binding.root.apply {
            // Each color follows one rule: when ColorParser.parse returns null for the configured
            // value, the bundled resource color is used instead.
            setBackgroundColor(ColorParser.parse(config.style.patternColors.patternBackgroundColor) ?: ContextCompat.getColor(binding.root.context, ColorRes.pattern_background_color))
        }

        binding.cancelButton.apply {
            backgroundTintList = ColorStateList.valueOf(ColorParser.parse(config.style.patternColors.patternBackgroundColor) ?: ContextCompat.getColor(binding.root.context, ColorRes.pattern_background_color))
            setTextColor(ColorParser.parse(config.style.patternColors.patternCancelButtonText) ?: ContextCompat.getColor(binding.root.context, ColorRes.pattern_cancel_button_text_color))
        }

        binding.messageView.apply {
            setTextColor(ColorParser.parse(config.style.patternColors.pinTitleColor) ?: ContextCompat.getColor(binding.root.context, ColorRes.pin_title_color))
        }

        binding.titleView.apply {
            // The title line carries presenter messages such as the incorrect-pattern text, hence
            // the error text color.
            setTextColor(ColorParser.parse(config.style.patternColors.pinErrorTextColor) ?: ContextCompat.getColor(binding.root.context, ColorRes.pin_error_text_color))
        }

        binding.patternView.apply {
            val normalColor = ColorParser.parse(config.style.patternColors.patternColor)
                ?: ContextCompat.getColor(requireContext(), ColorRes.pattern_color)

            val errorColor = ColorParser.parse(config.style.patternColors.patternErrorColor)
                ?: ContextCompat.getColor(requireContext(), ColorRes.pattern_error_color)

            setColors(lineColor = normalColor, errorLineColor = errorColor)
        }

        binding.submitButton.apply {
            setTextColor(ColorParser.parse(config.style.patternColors.patternCancelButtonText) ?: ContextCompat.getColor(binding.root.context, ColorRes.pattern_cancel_button_text_color))
            backgroundTintList = ColorStateList.valueOf(ColorParser.parse(config.style.patternColors.patternBackgroundColor) ?: ContextCompat.getColor(binding.root.context, ColorRes.pattern_background_color))
        }
    }

    private fun applyTypefaces() {
        FontSet(context).apply {
            binding.messageView.typeface = titleTypeface
            binding.titleView.typeface = pinErrorTypeface
            binding.cancelButton.typeface = buttonTypeface
            binding.submitButton.typeface = buttonTypeface
        }
    }

    private fun bindListeners() = with(binding) {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // do not pile up if it is recreated.
        presenter.stateLiveData.observe(viewLifecycleOwner) { renderState(it) }
        presenter.messageLiveData.observe(viewLifecycleOwner) { renderMessage(it) }

        cancelButton.setOnClickListener(::onCancelClick)
        // The submit button triggers logout. Checking a pattern goes through the pattern view's
        // delegate instead.
        submitButton.setOnClickListener(::onLogoutClick)
    }
}
