/*
 * Only the constant name distinguishes targets; none carries a parameter value.
 */
package app.links

/** Where a link is opened, as read from its "openExternal" query parameter. */
enum class OpenTarget {
    MAIN_WEB_VIEW,
    BROWSER,
    SECONDARY_WEB_VIEW,
    CASINO
}
