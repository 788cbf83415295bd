/*
 * Maps each login state to the raw string the page sends.
 */
package com.zennetix.sportsdk

/** Login state the page reports in its messages ("loginState"). */
enum class ApiLoginState(val rawValue: String) {
    Unknown("UNKNOWN"),
    LoggedIn("LOGGED_IN"),
    LoggedOut("LOGGED_OUT")
}
