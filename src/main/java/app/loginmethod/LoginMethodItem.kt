/*
 * Each subclass fixes a key and four string resource ids, and the base constructor resolves them
 * to strings. Inline serves two keys and picks its label and title by comparing the key with the
 * biometric key. For example, Inline(context, KEEP_USER_LOGGED_IN_KEY.key) fails that test and
 * gets the keep-logged-in texts; any other non-biometric key would get them too. The other
 * subclasses each have one fixed key.
 */
package app.loginmethod

import android.content.Context
import app.prefs.PrefKey
import login.R

/**
 * One login method, shared by the login-option picker (app.galrevia), LoginPresenter and the
 * settings selection (app.login3). [key] is the value stored as UserData.loginMethod.
 */
sealed class LoginMethodItem(
    context: Context,
    val key: String,
    labelId: Int,
    titleId: Int,
    bottomTextId: Int,
    continueTextId: Int,
) {
    /**
     * All four strings are read once, when the item is created, so they follow the locale of the
     * context at that moment.
     */
    val label: String = context.getString(labelId)
    val title: String = context.getString(titleId)
    val bottomText: String = context.getString(bottomTextId)
    val continueText: String = context.getString(continueTextId)

    /** Methods that need no extra screen: biometric and keep-me-logged-in. */
    class Inline(context: Context, key: String) : LoginMethodItem(
        context, key,
        if (key == PrefKey.BIOMETRIC_KEY.key) R.string.login_method_biometric else R.string.login_method_keep_logged_in,
        if (key == PrefKey.BIOMETRIC_KEY.key) R.string.login_method_biometric_title else R.string.login_method_keep_logged_in_title,
        R.string.login_method_bottom_text,
        R.string.login_method_continue,
    )

    /** Password only, without an extra security feature. */
    class SecurityFeature(context: Context) : LoginMethodItem(
        context, PrefKey.DEFAULT_LOGIN_KEY.key,
        R.string.login_method_default, R.string.login_method_password_title,
        R.string.login_method_bottom_text, R.string.login_method_continue,
    )

    /**
     * Like Pin and SecurityFeature, Pattern shares the common bottom and continue texts and
     * differs only in key, label and title.
     */
    class Pattern(context: Context) : LoginMethodItem(
        context, PrefKey.PATTERN_LOCK_KEY.key,
        R.string.login_method_pattern, R.string.login_method_pattern_title,
        R.string.login_method_bottom_text, R.string.login_method_continue,
    )

    /**
     * Picking Pin stores the PIN key as the login method.
     */
    class Pin(context: Context) : LoginMethodItem(
        context, PrefKey.PIN_NUMBER_KEY.key,
        R.string.login_method_pin, R.string.login_method_pin_title,
        R.string.login_method_bottom_text, R.string.login_method_continue,
    )
}
