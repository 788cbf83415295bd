/*
 * Adds one document with a generated id to the collection named in the params, then calls
 * onSuccess once the write succeeds.
 */
package app.feedback

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.zennetix.sportsdk.taldenix.Feedback

/** Writes feedback documents to their Firestore collection. */
class FeedbackService {
    /**
     * A failed write is only logged: onSuccess is not called and nothing is rethrown.
     */
    internal fun submit(params: FeedbackRequest.Params, feedback: Feedback, onSuccess: () -> Unit) {
        FirebaseFirestore.getInstance()
            .collection(params.collection)
            .add(feedback)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { Log.e("FeedbackService", "feedback not stored", it) }
    }
}
