/*
 * A login view whose only addition is its title string.
 */
package app.analytics

import android.content.Context
import login.LoginBaseView
import login.R

class LoginTitleView(context: Context) : LoginBaseView(context) {

    /**
     * Read once from resources during construction.
     */
    val title = context.getString(R.string.login_title_magic_betting)
}
