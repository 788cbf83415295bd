/*
 * Analytics parameter keys for user id, user name, amount and currency.
 */
package deeplink

/** Keys of an analytics event's parameters; unmapped keys are sent under their name. */
enum class ParamKey {
    USER_ID,
    USER_NAME,
    AMOUNT,
    CURRENCY
}

/** The name the analytics provider uses for the same keys. */
typealias ParamName = ParamKey
