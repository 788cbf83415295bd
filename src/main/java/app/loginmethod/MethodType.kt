/*
 * LoginMethods.get branches on this value; only PICKER depends on the picker flag.
 */
package app.loginmethod

/**
 * Which list of login methods is asked for: the first-start picker or the settings selection.
 */
enum class MethodType {
    PICKER,
    SETTINGS
}
