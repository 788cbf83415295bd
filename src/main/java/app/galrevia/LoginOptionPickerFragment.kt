/*
 * Shows the login option picker: a header, a list of picker-type methods, and cancel and continue
 * buttons, colored from the config with resource fallbacks. onViewCreated styles the views, wires
 * the buttons and then attaches a GalreViaAdapter that reports back through the two
 * GalreViaCallback methods. A tapped row stores its method and enables continue. A single chosen
 * option hides the list and subtitle and fills the texts from that option. Both buttons pass a
 * method to GalreViaNavigator.showLoginMethod, and cancel always passes a SecurityFeature.
 */
package app.galrevia

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.banner.BaseErrorFragment
import app.banner.FontSet
import app.banner.ViewBindingFactory
import app.config3.ColorParser
import app.loginmethod.LoginMethodItem
import app.loginmethod.LoginMethodItem.SecurityFeature
import app.res.BoolIds
import app.res.ColorRes
import app.res.LayoutRes
import styling.DensityUtils
import app.util.ViewVisibility
import com.zennetix.sportsdk.Sdk
import app.ui.binding.RecyclerPanelBinding as FragmentLoginOptionPickerBinding
import drawable.createGradientDrawable

/**
 * The context comes from the constructor and getContext returns it, so it is set even before the
 * fragment is attached.
 */
// The panel layout's list and header text under their picker roles.
private val FragmentLoginOptionPickerBinding.galreViaRecyclerView get() = recyclerView
private val FragmentLoginOptionPickerBinding.galreViaSubtitle get() = headerText

/**
 * Receives the adapter's row callbacks and turns them into the stored method and button state.
 */
class LoginOptionPickerFragment(private val context: Context) : BaseErrorFragment(),
    GalreViaCallback {
    override val argumentKey: String = "loginOptionsPickerFragment"
    override fun getContext(): Context {
        return context
    }

    /**
     * The method the continue button will use. It stays null until a row is picked or a single
     * option is chosen.
     */
    private var method: LoginMethodItem? = null
    /**
     * Fragment resources are looked up through getContext, which returns the constructor context,
     * so these lists can be built when the object is constructed. The negative state attribute
     * makes the first color match when the button is not enabled, and the second color matches
     * when it is enabled.
     */
    private val strokeColors = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        ), intArrayOf(
            ResourcesCompat.getColor(resources, ColorRes.strokeDisabled, null),
            ResourcesCompat.getColor(resources, ColorRes.strokeEnabled, null)
        )
    )
    private val backgroundTints = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        ),
        intArrayOf(
            ResourcesCompat.getColor(resources, ColorRes.backgroundDisabled, null),
            ResourcesCompat.getColor(resources, ColorRes.backgroundEnabled, null)
        )
    )

    /**
     * Binds the panel layout from the fragment's view, so it is usable only from onViewCreated on.
     */
    private val binding: FragmentLoginOptionPickerBinding by ViewBindingFactory.viewBinding(
        this,
        FragmentLoginOptionPickerBinding::bind
    )
    private val navigator by lazy { GalreViaNavigator(context, config) }

    private fun setupContinueButton() {
        binding.secondButton.setOnClickListener {
            // Before any selection, continue falls back to a new SecurityFeature, the same method
            // cancel uses.
            navigator.showLoginMethod(method ?: SecurityFeature(context))
        }
    }

    private fun applyFonts() {
        FontSet(context).apply {
            binding.footerText.typeface = titleTypeface
            binding.galreViaSubtitle.typeface = textTypeface
            binding.titleView.typeface = textTypeface
            binding.firstButton.typeface = ctaButtonTypeface
            binding.secondButton.typeface = ctaButtonTypeface
        }
    }

    private fun setupCancelButton() {
        binding.firstButton.setOnClickListener {
            navigator.showLoginMethod(SecurityFeature(context))
        }
    }

    /**
     * The continue button gets tints and a 1-width stroke that follow its enabled state.
     */
    private fun styleButtons() {
        binding.secondButton.apply {
            backgroundTintList = backgroundTints
            strokeColor = strokeColors
            strokeWidth = 1
        }
        // When the gradientButtons flag is set, a rounded transparent shape is layered under a
        // left-to-right gradient, with colors from the SDK config or defaults. The tint is then
        // cleared so it does not recolor that background.
        if (context.resources.getBoolean(BoolIds.gradientButtons)) {
            val transparentDrawable: GradientDrawable = createGradientDrawable(
                color = ColorParser.parse(Sdk.config?.style?.colors?.transparent
                ) ?: ContextCompat.getColor(requireContext(), ColorRes.gradientBackgroundDefault),
                cornerRadius = DensityUtils.dpToPx(6.0f)
            )

            val gradientLeft = ColorParser.parse(
                Sdk.config?.style?.colors?.gradientPositiveButtonLeft) ?: ContextCompat.getColor(requireContext(),
                ColorRes.gradientPositiveLeftDefault)
            val gradientRight = ColorParser.parse(
                Sdk.config?.style?.colors?.gradientPositiveButtonRight) ?: ContextCompat.getColor(requireContext(),
                ColorRes.gradientPositiveRightDefault)

            val gradientDrawable: GradientDrawable = createGradientDrawable(
                color = 0,
                strokeWidth = 0,
                angle = 0,
                gradientColors = listOf(
                    gradientLeft,
                    gradientRight
                )
            )
            binding.secondButton.background = LayerDrawable(arrayOf(transparentDrawable, gradientDrawable))
            binding.secondButton.backgroundTintList = null
        }
        // Under Sdk.isOpap(), the cancel button loses its state list animator, so pressing it runs
        // no state animation.
        if (Sdk.isOpap()) {
            binding.firstButton.stateListAnimator = null
        }
    }

    private fun enableContinueButton() {
        binding.secondButton.apply {
            // After enabling, the text takes the resource color, which replaces the config color
            // set in applyColors.
            isEnabled = true
            setTextColor(ResourcesCompat.getColor(resources, ColorRes.continueTextEnabled, null))
        }
    }

    private fun applyColors() {
        binding.apply {
            root.setBackgroundColor(
                ColorParser.parse(config.style.colors.galreViaParentBackground) ?: ContextCompat.getColor(
                    root.context, ColorRes.parentBackground))
            buttonBar.setBackgroundColor(
                ColorParser.parse(config.style.colors.galreViaPickerBackground) ?: ContextCompat.getColor(
                    root.context, ColorRes.pickerBackground))
            footerText.setTextColor(
                ColorParser.parse(config.style.colors.galreViaTitleText) ?: ContextCompat.getColor(
                    root.context, ColorRes.titleText))
            galreViaSubtitle.setTextColor(
                ColorParser.parse(config.style.colors.galreViaSubtitleText) ?: ContextCompat.getColor(
                    root.context, ColorRes.subtitleText))
            titleView.setTextColor(
                ColorParser.parse(config.style.colors.galreViaBottomText) ?: ContextCompat.getColor(
                    root.context, ColorRes.bottomText))
            firstButton.apply {
                this.backgroundTintList =
                    ColorStateList.valueOf(ColorParser.parse(config.style.colors.galreViaCancelButtonBackground)
                        ?: ContextCompat.getColor(root.context, ColorRes.cancelBackground))
                this.strokeColor =
                    ColorStateList.valueOf(ColorParser.parse(config.style.colors.galreViaCancelButtonBorder)
                        ?: ContextCompat.getColor(root.context, ColorRes.cancelBorder))
                this.setTextColor(ColorParser.parse(config.style.colors.galreViaCancelButtonText) ?: ContextCompat.getColor(
                    root.context, ColorRes.cancelText))
            }
            secondButton.setTextColor(ColorParser.parse(config.style.colors.galreViaContinueButtonText) ?: ContextCompat.getColor(
                root.context, ColorRes.continueTextEnabled))
        }
    }

    override fun onLoginMethodPicked(method: LoginMethodItem) {
        this.method = method
        enableContinueButton()
    }

    override fun onLoginOptionChosen(option: LoginMethodItem) {
        binding.run {
            // Reached from the adapter only when the picker has fewer than two entries. The list
            // and subtitle are hidden, and the single option's texts take their place.
            ViewVisibility.hide(listOf(galreViaRecyclerView, galreViaSubtitle))

            footerText.text = option.title
            titleView.text = option.bottomText
            secondButton.text = option.continueText
            enableContinueButton()
            // Setting this means continue opens this option rather than the SecurityFeature
            // fallback.
            method = option
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutRes.loginOptionPicker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is attached last. Its single-option report can then write to views that were
        // already colored, given fonts and wired to their buttons.
        super.onViewCreated(view, savedInstanceState)
        applyColors()
        applyFonts()
        setupCancelButton()
        setupContinueButton()
        styleButtons()
        binding.galreViaRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.galreViaRecyclerView.adapter = GalreViaAdapter(this, context, config)
    }
}
