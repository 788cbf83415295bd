/*
 * Lists the app events sent to analytics, from launches to deposits.
 */
package deeplink

/** The analytics events the app reports through Sdk.analyticsProvider. */
enum class AnalyticsEventType {
    APP_LAUNCH,
    FIRST_APP_LAUNCH,
    LOGIN_SUCCESS,
    REGISTRATION_SUCCESS,
    FIRST_DEPOSIT_SUCCESS,
    DEPOSIT_SUCCESS
}
