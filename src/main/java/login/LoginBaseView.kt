/*
 * Reads the brand's login logo text from resources once, at construction.
 */
package login

import android.content.Context

/**
 * Login-screen texts of the brand.
 */
open class LoginBaseView(context: Context) {
    val logoText: String = context.getString(R.string.login_logo_text)
}
