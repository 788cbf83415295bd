/*
 * Receives page messages through these callbacks: the view callbacks take an open or close flag,
 * and onCustomViewMessage may receive null.
 */
package app.res

import app.prefs.PrefKey
import com.zennetix.sportsdk.utils.DataMessage

/** View, error and language callbacks of the page's bridge (JsBridge). */
interface EventHandler {
    fun onErrorMessage(message: String)
    fun onErrorCode(code: String)
    fun onLanguageChanged(key: PrefKey, language: String)
    fun onLoginViewChanged(shouldOpen: Boolean)
    fun onSettingsViewChanged(shouldOpen: Boolean)
    fun onCustomViewMessage(data: DataMessage?)
    fun setRememberMe(remember: Boolean)
}
