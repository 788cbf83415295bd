/*
 * Drives a four-field PIN screen through new-PIN setup, new-PIN confirmation and current-PIN
 * checks, handing storage, login and messages to QuickPinLoginController. Each field's
 * PinTextWatcher moves focus between neighbours and masks the previous digit. When the last field
 * gets a digit, it calls applyFilledState, which rebuilds currentState with PinStatus.Filled and
 * passes it to setState. setState dispatches on the state type, and the handlers compare the
 * joined field text with the controller's currentPin or with the first entry kept in enteredPin,
 * then advance to a new state, finish, or show an error and clear the fields. currentState is
 * shared by the watchers, handlers and button listeners, and after construction it changes only in
 * setState.
 */
package app.pin

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.banner.BaseErrorFragment
import app.banner.PinInputField
import app.banner.ViewBindingFactory
import app.banner.FontSet
import app.config3.ColorParser
import app.res.ColorRes
import app.res.LayoutRes
import app.ui.binding.PinLoginBinding
import app.utils.KeyboardUtils

class QuickPinLoginFragment(
    state: PinPromptState,
    private val pinHandler: QuickPinLoginController
) : BaseErrorFragment() {
    // ----------------------------------------
    // CONSTANTS
    // ----------------------------------------
    private val tag: String = "quickPinLoginFragment"

    private var enabled: Boolean = true

    // ----------------------------------------
    // BINDING
    // ----------------------------------------

    private val binding: PinLoginBinding by ViewBindingFactory.viewBinding(this, PinLoginBinding::bind)

    // ----------------------------------------
    // UI / LIFECYCLE
    // ----------------------------------------
    override val argumentKey: String get() {
        return tag
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutRes.quickPinLogin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyThemeColors()
        applyTypefaces()
        showTitle()
        setupListeners()
        setupRootClick()
        // Hides the action button from the start when the initial state is SetupNewPin or
        // ConfirmNewPin.
        updateCancelButtonVisibility(currentState)
    }

    override fun onResume() {
        super.onResume()
        (context as Activity?)?.runOnUiThread {
            // Skipped when the fragment has no context, since the safe call on the cast Activity
            // then yields null.
            restorePinFocus()
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard when the fragment stops, if the view still exists.
        view?.let { KeyboardUtils.hideKeyboard(it) }
    }

    // ----------------------------------------
    // FIELDS
    // ----------------------------------------
    private var resultCallback: ((Boolean) -> Unit)? = null
    /**
     * Read by the watchers, handlers and back button; replaced only through setState.
     */
    private var currentState: PinPromptState = state

    /**
     * Holds the first new-PIN entry, appended field by field in collectEnteredPin. It starts as an
     * empty string so the appends build on it, and it is set to null once the confirmed PIN has
     * been submitted.
     */
    private var enteredPin: String? = ""

    // ----------------------------------------
    // PIN VIEWS
    // ----------------------------------------
    private val pinViews: () -> List<PinViewWithIndex> = {
        // Built from the current view on each call. Each index must equal its list position,
        // because the watchers reach neighbours with index plus or minus one.
        listOf(
            PinViewWithIndex(0, binding.pinPanel.pinOne.pinEntryEditText),
            PinViewWithIndex(1, binding.pinPanel.pinTwo.pinEntryEditText),
            PinViewWithIndex(2, binding.pinPanel.pinThree.pinEntryEditText),
            PinViewWithIndex(3, binding.pinPanel.pinFour.pinEntryEditText)
        )
    }

    /**
     * Each call returns fresh wrappers over the current binding's four fields.
     */
    private fun getPinViews(): List<PinViewWithIndex> {
        return pinViews()
    }

    // ----------------------------------------
    // THEME
    // ----------------------------------------
    private fun applyThemeColors() {
        // Each colour comes from the configured pattern colour when ColorParser can parse it,
        // otherwise from the bundled colour resource.
        binding.root.setBackgroundColor(
            ColorParser.parseColor(config.style.patternColors.pinBackgroundColor)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.pinBackground)
        )
        binding.secondaryButton.apply {
            backgroundTintList = ColorStateList.valueOf(
                ColorParser.parseColor(config.style.patternColors.pinCancelButtonBackground)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.pinCancelButtonBackground)
            )
            setTextColor(
                ColorParser.parseColor(config.style.patternColors.pinCancelButtonText)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.pinCancelButtonText)
            )
        }
        binding.subtitleView.setTextColor(
            ColorParser.parseColor(config.style.patternColors.pinTitleColor)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.pinTitle)
        )
        binding.titleView.apply {
            setTextColor(
                ColorParser.parseColor(config.style.patternColors.pinErrorTextColor)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.pinErrorText)
            )
            setBackgroundColor(
                ColorParser.parseColor(config.style.patternColors.pinErrorBackground)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.pinErrorBackground)
            )
        }
        // The action button takes the same cancel-button background and text colours as
        // secondaryButton.
        binding.actionButton.apply {
            backgroundTintList = ColorStateList.valueOf(
                ColorParser.parseColor(config.style.patternColors.pinCancelButtonBackground)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.pinCancelButtonBackground)
            )
            setTextColor(
                ColorParser.parseColor(config.style.patternColors.pinCancelButtonText)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.pinCancelButtonText)
            )
        }
    }

    private fun applyTypefaces() {
        val appTypeface = FontSet(context)
        binding.apply {
            secondaryButton.typeface = appTypeface.buttonTypeface
            subtitleView.typeface = appTypeface.titleTypeface
            titleView.typeface = appTypeface.pinErrorTypeface
            actionButton.typeface = appTypeface.buttonTypeface
        }
    }

    // ----------------------------------------
    // STATE
    // ----------------------------------------
    private fun setState(state: PinPromptState) {
        // Stored before dispatch, because a handler may call setState again (SetupNewPin Filled
        // leads to ConfirmNewPin Empty) and that nested call must leave the latest state in place.
        currentState = state

        binding.subtitleView.text = state.title
        when (state) {
            is PinPromptState.SetupNewPin ->
                handleSetupNewPin(state.status, state)

            is PinPromptState.ConfirmNewPin ->
                handleConfirmNewPin(state.status, state)

            is PinPromptState.EnterCurrentPin ->
                handleEnterCurrentPin(state.status, state)

            is PinPromptState.ConfirmCurrentPinAuthorized ->
                handleConfirmCurrentPinAuthorized(state.status, state)

            is PinPromptState.ConfirmCurrentPin ->
                handleConfirmCurrentPin(state.status, state)
        }
    }

    private fun handleEnterCurrentPin(
        status: PinStatus, state: PinPromptState
    ) {
        // Only a Filled status triggers the comparison; an Empty status does nothing here.
        if (status == PinStatus.Filled) {
            val matched = PinStatus.Filled.check(matchesStoredPin())
            // On a match the fields are locked and the stored credentials log in.
            if (matched) lockPinViews()
            else showError(state)
        }
    }

    private fun handleConfirmCurrentPin(
        status: PinStatus, state: PinPromptState.ConfirmCurrentPin
    ) {
        if (status == PinStatus.Filled) {
            val matched = PinStatus.Filled.check(matchesStoredPin())
            if (matched) {
                // Success is reported through the state's didAuthorize callback; a mismatch leaves
                // it uncalled and shows the error instead.
                state.didAuthorize(true)
            } else {
                showError(state)
            }
        }
    }

    private fun handleConfirmCurrentPinAuthorized(
        status: PinStatus, state: PinPromptState
    ) {
        if (status == PinStatus.Filled) {
            val matched = PinStatus.Filled.check(matchesStoredPin())
            if (matched) {
                // Once the current PIN is confirmed, the screen restarts as new-PIN setup with
                // Empty status, which clears the fields and focuses the first.
                setState(PinPromptState.SetupNewPin(context, PinStatus.Empty))
            } else {
                showError(state)
            }
        }
    }

    private fun handleConfirmNewPin(
        status: PinStatus,
        state: PinPromptState
    ) {
        // Empty means the screen has just come from SetupNewPin, so the first entry is moved into
        // enteredPin and the fields are cleared for the repeat.
        if (status == PinStatus.Empty) {
            clearAndFocusFirst()
        } else if (status is PinStatus.Filled) {
            val matched = status.check(matchesEnteredPin())
            if (matched) {
                // Submits the stored first entry, then reports true to resultCallback if one is
                // set; when it is null, the elvis branch asks the controller to dismiss the login.
                onPinEntered(state)
                resultCallback?.invoke(true) ?: pinHandler.dismissLogin()
            } else {
                showError(state)
            }
        }
    }

    private fun handleSetupNewPin(
        status: PinStatus,
        state: PinPromptState
    ) {
        if (status == PinStatus.Empty) {
            clearAllPinInputs()
            getPinViews().first().pinView.requestFocus()
        } else if (status == PinStatus.Filled) {
            // A Filled setup moves to ConfirmNewPin with Empty status, and that state's handler
            // collects the first entry.
            if (state is PinPromptState.SetupNewPin) {
                setState(PinPromptState.ConfirmNewPin(context, PinStatus.Empty))
            }
        }
    }

    // ----------------------------------------
    // VALIDATION
    // ----------------------------------------
    private fun updateCancelButtonVisibility(state: PinPromptState) {
        // Reset to visible first, so that leaving a setup state shows the button again.
        binding.actionButton.visibility = View.VISIBLE
        when (state) {
            is PinPromptState.SetupNewPin,
            is PinPromptState.ConfirmNewPin ->
                binding.actionButton.visibility = View.INVISIBLE

            else -> {}
        }
    }

    private fun matchesEnteredPin(): Boolean {
        // Joins the single digits in field order (fields 1, 2, 3, 4 give 1234) and compares the
        // result with enteredPin; each field's text is assumed non-null.
        val inputPin = getPinViews()
            .joinToString("") { it.pinView.text!! }

        return inputPin == enteredPin
    }

    private fun matchesStoredPin(): Boolean {
        // Uses the same joining as matchesEnteredPin, but compares against the controller's
        // currentPin.
        val storedPin = pinHandler.currentPin
        val inputPin = getPinViews()
            .joinToString("")
        { it.pinView.text!! }

        return inputPin == storedPin
    }

    private fun onPinEntered(state: PinPromptState) {
        val pin = enteredPin.orEmpty()
        // Only ConfirmNewPin submits, but enteredPin is set to null in every case.
        if (state is PinPromptState.ConfirmNewPin) {
            pinHandler.submitPin(pin)
        }
        enteredPin = null
    }

    private fun showError(state: PinPromptState) {
        // A null message from the controller returns early, leaving the fields and the error view
        // as they were.
        val error = pinHandler.resolveStateMessage(state) ?: return
        binding.apply {
            titleView.visibility = View.VISIBLE
            titleView.text = error
        }
        clearAllPinInputs()
        getPinViews().first().pinView.requestFocus()
    }

    private fun lockPinViews() {
        // Hides the keyboard before the controller completes the login, then makes the fields
        // non-clickable.
        view?.let { KeyboardUtils.hideKeyboard(it) }
        pinHandler.completePinLogin()
        getPinViews().forEach {
            it.pinView.isClickable = false
        }
    }

    // ----------------------------------------
    // INPUT HANDLING
    // ----------------------------------------
    private fun setupListeners() {
        setupRootClick()
        binding.secondaryButton.setOnClickListener { onBackClicked(it) }
        binding.actionButton.setOnClickListener { onConfirmClicked(it) }
        // One watcher per field; each watcher also installs that field's key listener in its
        // constructor.
        getPinViews().forEach {
            it.pinView.addTextChangedListener(PinTextWatcher(it))
        }
    }

    private fun setupRootClick() {
        view?.setOnClickListener { onRootClicked(it) }
    }

    private fun clearAndFocusFirst() {
        // Must run before focusing, so that enteredPin holds all four digits and the fields are
        // empty for the confirmation pass.
        collectEnteredPin()
        getPinViews().first().pinView.requestFocus()
    }

    private fun collectEnteredPin() {
        getPinViews().forEach {
            // Appends each field's text in order, then clears the field; clearing fires the
            // watchers, whose onTextChanged returns early for deletions.
            enteredPin += it.pinView.text
            it.pinView.text?.clear()
        }
    }

    /**
     * Прилага същия тип състояние, но с попълнен пин.
     */
    fun applyFilledState(state: PinPromptState) {
        // Rebuilds the same state type with Filled, carrying over didAuthorize, and runs it
        // through setState. Called when the last field receives a digit.
        val nextState = when (state) {
            is PinPromptState.SetupNewPin ->
                PinPromptState.SetupNewPin(context, PinStatus.Filled)

            is PinPromptState.ConfirmNewPin ->
                PinPromptState.ConfirmNewPin(context, PinStatus.Filled)

            is PinPromptState.EnterCurrentPin ->
                PinPromptState.EnterCurrentPin(context, PinStatus.Filled)

            is PinPromptState.ConfirmCurrentPinAuthorized ->
                PinPromptState.ConfirmCurrentPinAuthorized(context, state.didAuthorize, PinStatus.Filled)

            is PinPromptState.ConfirmCurrentPin ->
                PinPromptState.ConfirmCurrentPin(context, state.didAuthorize, PinStatus.Filled)
        }
        setState(nextState)
    }

    private fun showTitle() {
        binding.subtitleView.text = currentState.title
    }

    private fun clearAllPinInputs() {
        getPinViews().forEach {
            it.pinView.text?.clear()
        }
    }

    /**
     * PIN текстови вотчър. След приключване на въвеждане на пин-а предизвикваме ивент.
     *
     * Също така добавяме поведение за изтриване без да бъде запазено празно поле.
     */
    inner class PinTextWatcher(pinViewWithIndex: PinViewWithIndex) : TextWatcher {
        private val pinView: PinInputField = pinViewWithIndex.pinView
        private val index: Int = pinViewWithIndex.pinIndex

        /**
         * Key codes for the digits 0 to 9; any other key never shifts input to the next field.
         */
        private val allowedKeyCodes =
            listOf(
                KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_1,
                KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4,
                KeyEvent.KEYCODE_5,
                KeyEvent.KEYCODE_6,
                KeyEvent.KEYCODE_7,
                KeyEvent.KEYCODE_8,
                KeyEvent.KEYCODE_9
            )

        init {
            // Runs at construction, so creating the watcher wires both text and key handling for
            // its field.
            attachKeyListener()
        }

        private fun attachKeyListener() {
            pinView.setOnKeyListener { view, keyCode, event ->
                handleKey(view, keyCode, event)
            }
        }

        private fun handleKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // A digit typed into a non-last field that already holds one goes to the next
                // field instead. For example, pressing 5 on a filled second field writes 5 into
                // the third field and focuses it.
                val pressedDigit = keyCode in allowedKeyCodes
                val hasText = (pinView.text?.length ?: 0) > 0
                val isNotLast = this.pinView != getPinViews().last().pinView
                if (hasText && isNotLast && pressedDigit) {
                    val digit = event.displayLabel.toString()
                    val nextView = getPinViews()[index + 1].pinView
                    nextView.setText(digit)
                    nextView.requestFocus()
                }
                // Delete on an empty field, other than the first, clears the previous field and
                // moves focus back to it.
                if (keyCode == KeyEvent.KEYCODE_DEL &&
                    !hasText &&
                    this.pinView != getPinViews().first().pinView
                ) {
                    val prevView = getPinViews()[index - 1].pinView
                    prevView.text?.clear()
                    prevView.requestFocus()
                }
            }
            // Returning false leaves the key event unconsumed, so the field's default key handling
            // still runs.
            return false
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Ignores deletions (count 0) and replacements of an existing character. Typing into
            // an empty field gives start 0, before 0, count 1 and proceeds, while overwriting a
            // digit gives before 1 over start 0 and returns.
            if (before > start || count == 0) return

            if (index != getPinViews().last().pinIndex) {
                getPinViews()[index + 1].pinView.requestFocus()
            }

            // Once a field gets its digit, the previous field is masked, so only the latest digit
            // shows as plain text.
            if (index != getPinViews().first().pinIndex) {
                getPinViews()[index - 1].pinView.transformationMethod =
                    PasswordTransformationMethod()
            }

            // The last field completing triggers the Filled transition. Visibility is updated
            // afterwards so that it reflects the state setState left behind, for example
            // ConfirmNewPin after setup.
            if (index == getPinViews().last().pinIndex) {
                applyFilledState(currentState)
                updateCancelButtonVisibility(currentState)
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            // Typing into the first field during confirmation hides any earlier mismatch error;
            // after greater than start means characters are being inserted.
            if (index == getPinViews().first().pinIndex &&
                currentState is PinPromptState.ConfirmNewPin &&
                after > start
            ) {
                binding.titleView.text = ""
                binding.titleView.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // When a non-first field is emptied, the previous field's mask is removed so its digit
            // shows again; s is assumed non-null.
            if (s!!.isEmpty() && index != 0) {
                getPinViews()[index - 1].pinView.transformationMethod = null
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Задаваме функцията, която да изпълним след като приключим с UI логиката
     *
     * @param f Функцията, която да изпълним след като приключим с UI логиката
     */
    fun setResultCallback(f: (Boolean) -> Unit) {
        // Once set, the callback takes over from the controller both on back and on a confirmed
        // new PIN.
        this.resultCallback = f
    }

    private fun onRootClicked(view: View) {
    }

    private fun onBackClicked(view: View) {
        // With a callback set, back reports false to it; otherwise the controller handles the
        // current state.
        if (resultCallback != null) {
            resultCallback!!.invoke(false)
        } else {
            pinHandler.handleState(currentState)
        }
    }

    private fun onConfirmClicked(view: View) {
        pinHandler.startSession()
    }

    private fun restorePinFocus() {
        // Focuses the first field and opens the keyboard; called from onResume.
        val firstView = getPinViews().first().pinView
        firstView.apply {
            requestFocus()
            KeyboardUtils.showKeyboard(this)
        }
    }
}
