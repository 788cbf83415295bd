/*
 * Maps each logout reason to the raw string in the page's messages; the enum names differ from the
 * raw values.
 */
package com.zennetix.sportsdk

/** Logout reason the page reports in its messages ("logoutReason"). */
enum class ApiLogoutReason(val rawValue: String) {
    ManualLogout("MANUAL_LOGOUT"),
    AutoLogoutByInactivity("AUTO_LOGOUT_BY_INACTIVITY"),
    SessionExpired("SESSION_EXPIRED"),
    SessionInvalid("SESSION_INVALID")
}
