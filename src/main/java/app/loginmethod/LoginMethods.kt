/*
 * Builds a new list on each call from the config's feature flags, in a fixed order.
 */
package app.loginmethod

import android.content.Context
import app.config3.Config
import app.prefs.PrefKey

/**
 * The login methods the config turns on. The picker lists them only when the login-option picker
 * is on; the settings selection also offers the plain password method.
 */
class LoginMethods(private val context: Context, private val config: Config) {

    fun get(type: MethodType): List<LoginMethodItem> {
        val features = config.features
        // With the picker flag off, the picker gets an empty list even when methods are enabled.
        if (type == MethodType.PICKER && !features.loginOptionPicker) return emptyList()
        val methods = mutableListOf<LoginMethodItem>()
        // The settings list always starts with the password-only entry, so it is never empty.
        if (type == MethodType.SETTINGS) methods.add(LoginMethodItem.SecurityFeature(context))
        // The order is biometric, keep logged in, pattern, PIN; e.g. with PIN and biometrics on,
        // settings gets [password, biometric, PIN] and the picker gets [biometric, PIN].
        if (features.biometricsLogin) methods.add(LoginMethodItem.Inline(context, PrefKey.BIOMETRIC_KEY.key))
        if (features.keepMeLoggedIn) methods.add(LoginMethodItem.Inline(context, PrefKey.KEEP_USER_LOGGED_IN_KEY.key))
        if (features.patternLockLogin) methods.add(LoginMethodItem.Pattern(context))
        if (features.pinLogin) methods.add(LoginMethodItem.Pin(context))
        return methods
    }
}
