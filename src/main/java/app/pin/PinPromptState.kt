/*
 * Models the stages of a PIN prompt as a closed set of states. Each state carries a PinStatus and
 * exposes a title. The title is read from string resources on each access and falls back to a
 * built-in English string when the context is null. ConfirmCurrentPin and
 * ConfirmCurrentPinAuthorized both hold a didAuthorize callback and share one title resource, so
 * only their type tells them apart.
 */
package app.pin

import android.content.Context
import app.res.StringResources

sealed class PinPromptState {
    abstract val title: String

    class EnterCurrentPin(private val context: Context?, val status: PinStatus = PinStatus.Empty) : PinPromptState() {
        override val title: String
            get() = context?.resources?.getString(StringResources.enter_current_pin) ?: "Enter Current PIN"
    }

    class SetupNewPin(private val context: Context?, val status: PinStatus = PinStatus.Empty) : PinPromptState() {
        override val title: String
            get() = context?.resources?.getString(StringResources.setup_new_pin) ?: "Setup New PIN"
    }

    /**
     * Unlike the other states, status has no default here, so every caller must pass one.
     */
    class ConfirmNewPin(private val context: Context?, val status: PinStatus) : PinPromptState() {
        override val title: String
            get() = context?.resources?.getString(StringResources.confirm_new_pin) ?: "Confirm New PIN"
    }

    class ConfirmCurrentPin(private val context: Context?, val didAuthorize: (Boolean) -> Unit, val status: PinStatus = PinStatus.Empty) : PinPromptState() {
        override val title: String
            get() = context?.resources?.getString(StringResources.confirm_current_pin) ?: "Confirm Current PIN"
    }

    class ConfirmCurrentPinAuthorized(private val context: Context?, val didAuthorize: (Boolean) -> Unit, val status: PinStatus = PinStatus.Empty) : PinPromptState() {
        override val title: String
            get() = context?.resources?.getString(StringResources.confirm_current_pin) ?: "Confirm Current PIN"
    }
}
