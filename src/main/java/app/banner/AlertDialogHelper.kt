/*
 * Builds and shows a two-button alert dialog from an inflated LinearButtonsBinding, with title,
 * message and button fonts from FontSet and colours parsed from the SDK config, falling back to
 * colour resources. The tertiary button is the positive action and the secondary the negative;
 * each runs its callback and then cancel(). Only one dialog is tracked: show dismisses the
 * previous one, and the dialog created on the UI thread is stored for dismiss, cancel and
 * isShowing. The dialogType passed to show is kept until dismiss or cancel resets it to DEFAULT,
 * and isInappropriateDevice reads it. The other overloads map their own parameter names onto the
 * main show.
 */
package app.banner

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.config3.ColorParser
import app.res.BoolIds
import app.res.ColorRes
import app.ui.binding.LinearButtonsBinding
import com.zennetix.sportsdk.Sdk
import drawable.GradientDrawableFactory
import styling.ButtonStyler
import styling.DensityUtils

class AlertDialogHelper(private val activity: Activity) {

    /**
     * The last dialog created by show, kept after it closes; dismiss and cancel act on it, and
     * isShowing reads it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set by each show and reset to DEFAULT by dismiss and cancel. A button's callback runs before
     * cancel, so inside the callback isInappropriateDevice still reports the type of the dialog
     * that was tapped.
     */
    private var dialogType: DialogType = DialogType.DEFAULT

    /**
     * Checks isFinishing only; a destroyed activity that is not finishing still counts as alive
     * here.
     */
    private fun isActivityAlive() = !activity.isFinishing
    /**
     * GONE removes the empty message from the layout, so it takes no space.
     */
    private fun TextView.hideIfEmpty() {
        if (text.isNullOrEmpty()) visibility = View.GONE
    }
    /**
     * INVISIBLE hides an empty negative button but keeps its layout space.
     */
    private fun Button.hideButtonIfEmpty() {
        if (text.isNullOrEmpty()) visibility = View.INVISIBLE
    }

    private fun resetDialogType() {
        dialogType = DialogType.DEFAULT
    }

    fun show(
        title: String,
        message: String = "",
        positiveButtonText: String,
        negativeButtonText: String = "",
        positiveButtonCompletion: () -> Unit,
        negativeButtonCompletion: ((AlertDialog?) -> Unit)? = null,
        isCancelable: Boolean = false,
        dialogType: DialogType = DialogType.DEFAULT
    ) {
        // On a finishing activity nothing changes: the previous dialog and dialogType stay as they
        // were.
        if (!isActivityAlive()) return
        // A dialog still shown is dismissed. Until the runOnUiThread block below runs, dialog stays
        // null and isShowing returns false.
        dialog?.dismiss()
        dialog = null
        // Stored before the dialog appears, so isInappropriateDevice reports the new type at once.
        this.dialogType = dialogType
        val inflater = activity.layoutInflater
        val dialogViewBinding = LinearButtonsBinding.inflate(inflater)
        // The button styling from the config is applied only when a config is loaded.
        Sdk.instance.config?.let { ButtonStyler.style(dialogViewBinding, it.style.colors) }
        val dialogView = dialogViewBinding.root
        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        builder.setCancelable(isCancelable)
        dialogViewBinding.statusText.text = title
        dialogViewBinding.textView.text = message
        // Every view is made visible and the progress bar hidden; the empty-text checks after the
        // listeners then hide the message or negative button when their text is empty.
        dialogViewBinding.root.visibility = View.VISIBLE
        dialogViewBinding.progressBar.visibility = View.GONE
        dialogViewBinding.tertiaryButton.visibility = View.VISIBLE
        dialogViewBinding.tertiaryButton.text = positiveButtonText
        dialogViewBinding.secondaryButton.visibility = View.VISIBLE
        dialogViewBinding.secondaryButton.text = negativeButtonText
        dialogViewBinding.textView.visibility = View.VISIBLE
        val fontSet = FontSet(activity)
        dialogViewBinding.statusText.typeface = fontSet.titleTypeface
        dialogViewBinding.textView.typeface = fontSet.textTypeface
        dialogViewBinding.secondaryButton.typeface = fontSet.ctaButtonTypeface
        dialogViewBinding.tertiaryButton.typeface = fontSet.ctaButtonTypeface
        // With gradient buttons the positive button gets two layers: a rounded 6 dp base in the
        // transparent colour under a linear gradient from the left colour to the right colour.
        // Each colour is parsed from the config and falls back to its colour resource when parsing
        // gives null.
        if (activity.resources.getBoolean(BoolIds.use_gradient_buttons)) {
            val transparent = GradientDrawableFactory.createGradientDrawable(
                backgroundColor = ColorParser.parseColor(Sdk.instance.config?.style?.colors?.transparent)
                    ?: ContextCompat.getColor(dialogViewBinding.root.context, ColorRes.transparent),
                cornerRadius = DensityUtils.dpToPx(6f)
            )
            val gradient = GradientDrawableFactory.createGradientDrawable(
                backgroundColor = 0,
                strokeWidth = 0f,
                gradient = GradientDrawable.LINEAR_GRADIENT,
                gradientColors = listOf(
                    ColorParser.parseColor(Sdk.instance.config?.style?.colors?.gradientPositiveButtonLeft)
                        ?: ContextCompat.getColor(dialogViewBinding.root.context, ColorRes.gradient_positive_button_left),
                    ColorParser.parseColor(Sdk.instance.config?.style?.colors?.gradientPositiveButtonRight)
                        ?: ContextCompat.getColor(dialogViewBinding.root.context, ColorRes.gradient_positive_button_right)
                )
            )
            val layerDrawable = LayerDrawable(arrayOf(transparent, gradient))
            dialogViewBinding.tertiaryButton.background = layerDrawable
            // Clearing the tint list keeps a theme background tint from colouring over the layered
            // drawable.
            dialogViewBinding.tertiaryButton.backgroundTintList = null
        } else {
            // Without gradients the positive button gets one solid colour, from the config or the
            // resource.
            dialogViewBinding.tertiaryButton.setBackgroundColor(
                ColorParser.parseColor(Sdk.instance.config?.style?.colors?.alertdialogPositiveButtonBackgroundColor)
                    ?: ContextCompat.getColor(dialogViewBinding.root.context, ColorRes.alertdialog_positive_button_background),
            )
        }
        // The callback runs before cancel. cancel does nothing once the activity is finishing, so
        // the dialog then stays open.
        dialogViewBinding.tertiaryButton.setOnClickListener {
            positiveButtonCompletion()
            cancel()
        }
        dialogViewBinding.secondaryButton.setOnClickListener {
            // The negative callback gets the dialog field as it is at tap time; with no callback,
            // the tap only cancels.
            negativeButtonCompletion?.invoke(dialog)
            cancel()
        }
        dialogViewBinding.secondaryButton.hideButtonIfEmpty()
        dialogViewBinding.textView.hideIfEmpty()
        // The dialog is created and shown on the UI thread, and is stored only after show()
        // returns.
        activity.runOnUiThread {
            val alertDialog = builder.create()
            alertDialog.show()
            dialog = alertDialog
        }
    }

    // The call forms of the other screens, under their own parameter names. Each leads to show
    // above.
    fun show(title: String, message: String = "", positiveButtonText: String, neutralButtonText: String = "",
             onPositiveButtonTap: () -> Unit, onNeutralButtonTap: (() -> Unit)? = null, cancelable: Boolean = false) =
        show(title, message, positiveButtonText, neutralButtonText, positiveButtonCompletion = onPositiveButtonTap,
            negativeButtonCompletion = onNeutralButtonTap?.let { tap -> { _: AlertDialog? -> tap() } }, isCancelable = cancelable)

    /**
     * No negative callback is passed, so the negative button only closes the dialog.
     */
    fun show(title: String, message: String, positiveButtonText: String, negativeButtonText: String, onPositiveAction: () -> Unit) =
        show(title, message, positiveButtonText, negativeButtonText, positiveButtonCompletion = onPositiveAction)

    fun show(title: String, message: String, positiveButtonText: String, negativeButtonText: String,
             onYesClicked: () -> Unit, onNoClicked: (AlertDialog?) -> Unit) =
        show(title, message, positiveButtonText, negativeButtonText, positiveButtonCompletion = onYesClicked, negativeButtonCompletion = onNoClicked)

    fun showDoubleButtonDialog(title: String, message: String, positiveButtonText: String, negativeButtonText: String,
                               onPositiveClick: () -> Unit, onNegativeClick: (AlertDialog?) -> Unit) =
        show(title, message, positiveButtonText, negativeButtonText, positiveButtonCompletion = onPositiveClick, negativeButtonCompletion = onNegativeClick)

    /**
     * The same as dismiss.
     */
    fun hide() = dismiss()

    /**
     * Unlike cancel, this runs even when the activity is finishing. The field is not cleared;
     * isShowing then reads false from the closed dialog.
     */
    fun dismiss() {
        resetDialogType()
        dialog?.dismiss()
    }

    /**
     * On a finishing activity, neither the type nor the dialog is touched.
     */
    fun cancel() {
        if (isActivityAlive()) {
            resetDialogType()
            dialog?.cancel()
        }
    }

    fun isInappropriateDevice() = dialogType == DialogType.INAPPROPRIATE_DEVICE

    /**
     * False before the first dialog is stored, and after it has been dismissed or cancelled.
     */
    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }
}
