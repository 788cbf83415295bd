/*
 * Drives the in-app rating prompt. It asks whether the user likes the app, sends a yes to the Play
 * Store listing, and turns a no into a feedback form whose text is posted to a feedback service.
 * The prompt appears only when the stored launch count equals the configured launchesUntilPrompt.
 * Construction needs a MainWebViewActivity as context and an already loaded SDK config; otherwise
 * the cast or the non-null assertion throws.
 */
package app.taldenix

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.banner.AlertDialogHelper
import app.banner.getResourceValue
import app.feedback.FeedbackRequest
import app.feedback.FeedbackService
import app.login.UserDataRepository
import app.prefs.PrefKey
import app.res.StringRes
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import com.zennetix.sportsdk.taldenix.Feedback
import com.google.firebase.Timestamp
import java.util.Date

class TaldeNixController(private val context: Context) {
    //region Variables
    private val launchCounter = LaunchCounter(context, PrefKey.LAUNCH_COUNT)
    private val activity = context as MainWebViewActivity
    private val dialogHelper by lazy { AlertDialogHelper(activity) }
    private val feedbackSender by lazy { FeedbackService() }
    private val userDataRepository = UserDataRepository(context)
    private val config = Sdk.instance.config!!
    //endregion

    //region Helper functions
    private fun shouldPrompt(): Boolean  = launchCounter.getCount() == config.taldeNix.launchesUntilPrompt

    private fun launchStore() {
        // Tries the Play Store app first; if no activity handles the market URI, it falls back to
        // the store web page for the same package.
        try {
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${context.packageName}")
            )
            // Pinning the Play Store package means resolution fails, and the fallback runs, when
            // that app is missing.
            marketIntent.setPackage("com.android.vending")
            marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(context, marketIntent, null)
        } catch (e: ActivityNotFoundException) {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
            )
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(context, browserIntent, null)
        }
    }

    private fun sendFeedback(comment: String) {
        val userData = userDataRepository.getUserData()

        // The record holds the typed comment, the logged-in user name, the current time as a
        // Firebase Timestamp and the SDK version.
        val feedback = Feedback(
            text = comment,
            user = userData.loginDetails.userName,
            date = Timestamp(Date()),
            version = Sdk.instance.version
        )

        // Posted under the configured environment path; the completion lambda only writes a debug
        // log.
        feedbackSender.submit(
            FeedbackRequest.Params(config.taldeNix.environmentPath),
            feedback
        ) { Log.d("TaldeNixController", "feedback successfully sent") }
    }
    //endregion

    //region User interaction
    fun showRatePrompt(fragmentManager: FragmentManager) {
        // Uses the appNameFromCI resource value when present, otherwise the appName string.
        val appNameFromCI = context.getResourceValue("appNameFromCI", String::class.java, context.getString(StringRes.appName))

        dialogHelper.show(
            context.getString(StringRes.messageWithAppName, appNameFromCI),
            positiveButtonText = context.getString(StringRes.yes),
            neutralButtonText = context.getString(StringRes.no),
            onPositiveButtonTap = { launchStore() },
            onNeutralButtonTap = {
                val dialog = FeedbackDialog()
                dialog.show(
                    fragmentManager,
                    FeedbackDialog::class.java.name
                )
                dialog.setOnSubmit { comment ->
                    sendFeedback(comment)
                    // The thank-you alert appears as soon as sendFeedback returns, without waiting
                    // on the completion lambda, and the user can dismiss it.
                    dialogHelper.show(
                        context.getString(StringRes.thankYou),
                        message = context.getString(StringRes.appSubmitAlertMessage),
                        positiveButtonText = context.getString(StringRes.ok),
                        onPositiveButtonTap = {},
                        cancelable = true
                    )
                }
            }
        )
    }

    fun maybeShowRatePrompt(fragmentManager: FragmentManager) {
        // Exact equality limits the prompt to one count value: with launchesUntilPrompt 5 it shows
        // at count 5 but not at 4 or 6.
        if (shouldPrompt()) {
            showRatePrompt(fragmentManager)
        }
    }
    //endregion

    companion object
}
