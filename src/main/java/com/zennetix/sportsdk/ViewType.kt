/*
 * Maps each view message type to the raw string the page uses.
 */
package com.zennetix.sportsdk

/** Message types of the page's views. */
enum class ViewType(val rawValue: String) {
    LoginView("login-view"),
    SettingsView("settings-view"),
    CustomView("custom-view")
}
