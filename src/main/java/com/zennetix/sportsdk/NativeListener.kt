/*
 * Callbacks the page's bridge invokes for login state, login requests, user id, session data,
 * logout and the version string the page reports; userId and loginData may be null.
 */
package com.zennetix.sportsdk

import com.zennetix.sportsdk.utils.DataMessage

/** Login callbacks of the page's bridge (app.res.JsBridge). */
interface NativeListener {
    fun onLoginStateChanged(loginState: ApiLoginState)
    fun onLoginViewRequested()
    fun onLoggedIn()
    fun onUserId(userId: String?)
    fun onSessionData(loginData: DataMessage?)
    fun onLogout(logoutReason: ApiLogoutReason)
    fun onMojitoVersion(mojitoVersion: String)
}
