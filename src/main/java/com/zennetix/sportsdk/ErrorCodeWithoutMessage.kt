/*
 * Pairs each message-less error code with the raw string the page sends for it.
 */
package com.zennetix.sportsdk

/** Error codes the page sends without a message text. */
enum class ErrorCodeWithoutMessage(val rawValue: String) {
    ChangePassword("CHANGE_PASSWORD"),
    ChangePin("CHANGE_PIN"),
    TermsAndCondition("TERMS_AND_CONDITION"),
    ImsError("IMS_ERROR")
}
