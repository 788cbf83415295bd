/*
 * Exercises the rate-app prompt that the main screen shows when the SDK's launch count matches
 * launchesUntilPrompt in the taldeNix config. launch starts the SDK with that config, which counts
 * one launch, then builds MainWebViewActivity and runs the main looper. The prompt's secondary
 * button leads to FeedbackDialog, whose submitted text is looked for in the files under
 * firestore/feedback in Firebase's files directory, and its tertiary button opens the store
 * listing.
 */
package app.taldenix

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import app.config3.Config
import app.prefs.PrefKey
import app.res.IdRes
import app.res.StringRes
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class RateAppTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val site = "https://sports.example.test"

    @Before
    fun firebase() {
        installDeviceServices(app)
    }

    /** Starts the SDK (which counts the launch) and the main screen, which may show the prompt. */
    private fun launch(promptAt: Int): MainWebViewActivity {
        // environmentPath "feedback" names the collection whose files the feedback test reads
        // back.
        val json = """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},
            "taldeNix":{"enabled":true,"environmentPath":"feedback","launchesUntilPrompt":$promptAt}}"""
        Sdk.start(Gson().fromJson(json, Config::class.java), app)
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * A shown dialog counts as the prompt only when its tertiary button reads the yes string, so
     * other dialogs do not count.
     */
    private fun promptShown() = ShadowDialog.getShownDialogs().any { it.findViewById<Button>(IdRes.tertiaryButton)?.text == app.getString(StringRes.yes) }

    @Test
    fun noOpensFeedbackDialogWhoseTextIsStoredInConfiguredCollection() {
        val activity = launch(promptAt = 1)
        ShadowDialog.getLatestDialog().findViewById<Button>(IdRes.secondaryButton).performClick()
        idle()
        // FeedbackDialog is shown as a fragment tagged with its class name.
        val feedback = activity.supportFragmentManager.findFragmentByTag(FeedbackDialog::class.java.name) as FeedbackDialog
        feedback.dialog!!.findViewById<EditText>(IdRes.dialogInput).setText("More leagues please")
        feedback.dialog!!.findViewById<Button>(IdRes.submitButton).performClick()
        idle()
        // Each stored document is read as text; a match on the JSON text field shows the input
        // reached the configured collection.
        val stored = File(FirebaseApp.getInstance().applicationContext.filesDir, "firestore/feedback").listFiles()!!.map { it.readText() }
        assertTrue(stored.toString(), stored.any { it.contains("\"text\":\"More leagues please\"") })
    }

    @Test
    fun yesOpensStoreListing() {
        val activity = launch(promptAt = 1)
        ShadowDialog.getLatestDialog().findViewById<Button>(IdRes.tertiaryButton).performClick()
        // The store intent may be started from the activity or the application context, so both
        // shadows are checked.
        val store = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }

    @Test
    fun promptShowsOnlyOnTheLaunchMatchingTheCount() {
        // Every iteration starts the SDK again, so launches count 1, 2 and 3 against a threshold
        // of 2 and only the second shows the prompt; resetting ShadowDialog keeps each check to
        // its own launch.
        val shown = (1..3).map { launch(promptAt = 2); promptShown().also { ShadowDialog.reset() } }
        assertEquals(listOf(false, true, false), shown)
    }
}
