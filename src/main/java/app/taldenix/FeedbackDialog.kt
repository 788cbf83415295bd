/*
 * Shows a non-cancelable feedback form with a text field, a live character counter, and cancel and
 * submit buttons, all styled from SDK config colors with bundled fallbacks. The view binding is
 * inflated in onCreateDialog and given to an AlertDialog. onCreateView runs after that and wires
 * fonts, colors, hint text and listeners onto the same binding. Submit stays disabled until the
 * field has text; tapping it dismisses the dialog and passes the typed text to the callback
 * registered through setOnSubmit. The binding is released in onDestroyView.
 */
package app.taldenix

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.banner.FontSet
import app.banner.getResourceValue
import app.config3.parseColor
import app.res.BoolIds
import app.res.ColorRes
import app.res.StringRes
import app.ui.binding.InputDialogBinding
import app.viewutils.DialogButtonStyler
import styling.DensityUtils.dpToPx
import drawable.GradientDrawableFactory
import com.zennetix.sportsdk.Sdk

class FeedbackDialog: DialogFragment() {
    //region Variables
    private var _binding: InputDialogBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Set from outside through setOnSubmit; while it is null, submitting just closes the dialog.
     */
    private var onSubmit: ((String) -> Unit)? = null
    //endregion

    //region Internal classes
    private inner class DescriptionWatcher: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * Runs after each edit: the counter shows the current length over 500, so typing "hello"
         * gives "5/500", and submit is enabled only while the text is non-empty.
         */
        override fun afterTextChanged(s: Editable?) {
            val typedText = s.toString()

            binding.messageText.text = "${typedText.length}/500"
            binding.submitButton.isEnabled = typedText.isNotEmpty()
        }
    }
    //endregion

    //region Initialisation
    private val textWatcher = DescriptionWatcher()
    //endregion

    //region Dialog callbacks
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated here rather than in onCreateView because the AlertDialog needs the root view
        // when it is built, and DialogFragment creates its dialog before calling onCreateView.
        _binding = InputDialogBinding.inflate(LayoutInflater.from(context))

        return AlertDialog
            .Builder(requireActivity())
            .setView(binding.root)
            .create()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back presses and outside taps no longer close the dialog, so it ends only through cancel
        // or submit.
        isCancelable = false

        applyFonts()
        applyColors()

        // The app name comes from the appNameFromCI resource value, falling back to the appName
        // string, and is formatted into the hint template.
        binding.hintText.text = getString(
            StringRes.hintWithAppName,
            requireContext().getResourceValue(
                "appNameFromCI",
                String::class.java,
                requireContext().getString(StringRes.appName)
            )
        )
        binding.inputField.addTextChangedListener(textWatcher)
        binding.cancelButton.setOnClickListener(::onCancelClick)
        binding.submitButton.setOnClickListener(::onSubmitClick)

        // The binding root is already the dialog's content, so it is not returned from here.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment does not keep the destroyed views alive.
        _binding = null
    }
    //endregion

    //region User interaction
    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onSubmitClick(v: View) {
        // The dialog is dismissed before the callback runs, so anything the callback shows appears
        // on its own.
        dismiss()
        onSubmit?.invoke(binding.inputField.text.toString())
    }
    //endregion

    //region Colors
    private fun applyColors() {
        // Every color below follows one rule: the SDK config value is used when present and
        // parsed; otherwise the bundled color resource is used.
        val sdk = Sdk.instance
        binding.hintText.setTextColor(
            sdk.config?.style?.colors?.alertdialogTextColor.parseColor()
                ?: ContextCompat.getColor(requireContext(), ColorRes.alertdialogTextColor)
        )

        // States are matched in order. The first entry, for not-enabled, gives the disabled
        // background; the second gives the continue-button background when the button is enabled.
        binding.submitButton.backgroundTintList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_enabled)
            ),
            intArrayOf(
                sdk.config?.style?.colors?.disabledButtonBackground.parseColor()
                    ?: ContextCompat.getColor(requireContext(), ColorRes.disabledButtonBackground),
                sdk.config?.style?.colors?.galreViaContinueButtonBackground.parseColor()
                    ?: ContextCompat.getColor(requireContext(), ColorRes.galreViaContinueButtonBackground)
            )
        )

        DialogButtonStyler.applyNegativeStyle(
            binding.cancelButton,
            sdk.config?.style?.colors?.forceUpgradeNegativeButtonTextColor.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.forceUpgradeNegativeButtonTextColor),
            sdk.config?.style?.colors?.alertdialogNegativeButtonBorderColor.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.alertdialogNegativeButtonBorderColor),
            sdk.config?.style?.colors?.alertdialogNegativeButtonBackgroundColor.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.alertdialogNegativeButtonBackgroundColor)
        )

        DialogButtonStyler.applyPositiveStyle(
            binding.submitButton,
            sdk.config?.style?.colors?.customAlertDialogPositiveText.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.customAlertDialogPositiveText),
            sdk.config?.style?.colors?.alertdialogPositiveButtonBorderColor.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.alertdialogPositiveButtonBorderColor)
        )

        // Layered gradient background for the submit button, when enabled by resources
        if (context?.resources?.getBoolean(BoolIds.gradientButtonsEnabled) == true) {
            // Bottom layer: a rounded base with 6 dp corners.
            val transparentDrawable = GradientDrawableFactory.createGradientDrawable(
                backgroundColor = sdk.config?.style?.colors?.transparent.parseColor()
                    ?: ContextCompat.getColor(requireContext(), ColorRes.transparent),
                cornerRadius = dpToPx(6f)
            )

            val gradientDrawable = GradientDrawableFactory.createGradientDrawable(
                backgroundColor = 0,
                strokeWidth = 0f,
                gradient = GradientDrawable.LINEAR_GRADIENT,
                gradientColors = listOf(
                    sdk.config?.style?.colors?.gradientPositiveButtonLeft.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.gradientPositiveButtonLeft),
                    sdk.config?.style?.colors?.gradientPositiveButtonRight.parseColor() ?: ContextCompat.getColor(requireContext(), ColorRes.gradientPositiveButtonRight)
                )
            )

            // Layers draw in array order, so the left-to-right gradient sits on top of the rounded
            // base.
            binding.submitButton.background = LayerDrawable(
                arrayOf(
                    transparentDrawable,
                    gradientDrawable
                )
            )
            // Clearing the tint keeps the state tint list set above from recoloring the gradient
            // layers.
            binding.submitButton.backgroundTintList = null
        }
    }
    //endregion

    //region Font setter
    private fun applyFonts() {
        // The title typeface goes to the hint, the text typeface to the field and the counter, and
        // the call-to-action typeface to both buttons.
        val fontSet = FontSet(activity)

        binding.hintText.typeface = fontSet.titleTypeface
        binding.inputField.typeface = fontSet.textTypeface
        binding.messageText.typeface = fontSet.textTypeface
        binding.cancelButton.typeface = fontSet.ctaButtonTypeface
        binding.submitButton.typeface = fontSet.ctaButtonTypeface
    }
    //endregion

    //region Class exports
    fun setOnSubmit(callback: ((String) -> Unit)?) {
        // Can be called just after show(), because the callback is read only when submit is
        // tapped.
        onSubmit = callback
    }
    //endregion
}
