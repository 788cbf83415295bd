/*
 * Params names only the Firestore collection that FeedbackService.submit writes to.
 */
package app.feedback

/** Where a feedback document is stored. */
object FeedbackRequest {
    data class Params(val collection: String)
}
