/*
 * Covers the update flow that the main screen brings up from the config's update block: optional
 * and forced updates, APK download and install, remembering a skipped version, and in-app updates
 * through Play's FakeAppUpdateManager. config() builds the block from a latest and a minimum
 * version, and launch() starts the SDK with it, builds MainWebViewActivity and runs the main
 * looper so the update dialog is showing. The dialog's tertiary button downloads or installs, its
 * secondary button offers later or exit, and the completed download arrives as a DownloadManager
 * broadcast.
 */
package app.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import app.config3.Config
import app.config3.UpdateModel.UpdateType
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.IdRes
import app.res.R
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.gson.Gson
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import appupdate.AppUpdateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val site = "https://sports.example.test"

    /** The running version is the manifest's (1.0.0), handed to the SDK by MainApplication. */
    @Before
    fun deviceServices() = installDeviceServices(app)

    /**
     * minimum defaults to the running version, so with the defaults only latest decides whether an
     * optional update is offered; inApp fills googlePlay.inAppUpdate.
     */
    private fun config(latest: String, minimum: String = "1.0.0", inApp: Boolean = false) = Gson().fromJson(
        """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},"update":{"enabled":true,"latestVersion":"$latest","minimumVersion":"$minimum",
        "link":"https://dl.example.test/app.apk","googlePlay":{"inAppUpdate":$inApp}}}""", Config::class.java
    )

    /** Starts the SDK with the config and the main screen, which brings up the update overlay. */
    private fun launch(config: Config): MainWebViewActivity {
        Sdk.start(config, app)
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Always reads the most recently shown dialog, so once a newer dialog appears an earlier one
     * cannot be reached this way.
     */
    private fun button(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id)

    @Test
    fun downloadQueuesApkAndFinishedDownloadIsInstalledThroughFileProvider() {
        // Latest 1.1.0 above the running 1.0.0 with minimum 1.0.0 gives an optional update, whose
        // tertiary button queues exactly one DownloadManager request.
        val activity = launch(config(latest = "1.1.0"))
        button(IdRes.tertiaryButton).performClick()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)

        // Install permission is granted before the completion broadcast, so the completion leads
        // to the install activity being started for result.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName))
        idle()
        val install = shadowOf(activity).nextStartedActivityForResult
        // The install is started with request code 40125 and the APK is passed as a content URI
        // under the SDK's file provider authority.
        assertEquals(40125, install.requestCode)
        assertEquals("content", install.intent.data?.scheme)
        assertEquals(Sdk.sdkParams.fileProviderAuthority, install.intent.data?.authority)
    }

    @Test
    fun installErrorIsLoggedAndShownAsToast() {
        val activity = launch(config(latest = "1.1.0"))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(app).checkActivities(true) // no installer resolves the intent: starting it throws
        // The broadcast is addressed to this package, the same way the other tests deliver the
        // completion.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName))
        idle()
        // Starting the install throws, and the error reaches the user as a toast beginning with
        // this text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error on APK install"))
    }

    @Test
    fun laterRemembersSkippedVersionAndOptionalUpdateIsNotOfferedAgain() {
        val activity = launch(config(latest = "1.1.0"))
        assertEquals(app.getString(R.string.later), button(IdRes.secondaryButton).text)
        button(IdRes.secondaryButton).performClick()
        // Later stores the skipped latest version under USER_SKIPPED_UPDATE_BUILD_NUMBER.
        assertEquals("1.1.0", PrefsManager(app).getString(PrefKey.USER_SKIPPED_UPDATE_BUILD_NUMBER, null))

        // A new UpdateHandler for the same skipped version opens no further dialog, so the count
        // of shown dialogs stays the same.
        val dialogs = ShadowDialog.getShownDialogs().size
        UpdateHandler(activity, config(latest = "1.1.0"))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun dialogCallbacksWaitForTheUsersChoice() {
        // Latest equal to the running version means the launch shows no update dialog, so the only
        // dialog comes from the handler built next.
        val activity = launch(config(latest = "1.0.0"))
        val calls = mutableListOf<String>()
        // The third argument records done and the fourth later; nothing is called when the handler
        // is built, and the secondary button calls the third.
        UpdateHandler(activity, config(latest = "1.1.0"), { calls += "done" }, { calls += "later" })
        assertEquals(emptyList<String>(), calls)
        button(IdRes.secondaryButton).performClick()
        assertEquals(listOf("done"), calls)
    }

    @Test
    fun recreatedMainScreenLeavesTheOldScreensDialogAlone() {
        // The first activity's dialog is answered and the activity destroyed before a second
        // launch; the download broadcast sent to the new screen must leave the old dialog not
        // showing.
        Sdk.start(config(latest = "1.1.0"), app)
        val first = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().also { idle() }
        val old = ShadowDialog.getLatestDialog()
        button(IdRes.secondaryButton).performClick()
        first.pause().stop().destroy()

        val activity = launch(config(latest = "1.1.0"))
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName))
        idle()
        assertFalse(old.isShowing)
    }

    @Test
    fun finishedForcedDownloadOffersExitNotLater() {
        // The stored flag that the forced download already finished makes the forced dialog offer
        // install and exit.
        PrefsManager(app).put(PrefKey.FORCE_UPGRADE_APK_DOWNLOAD_COMPLETE, true)
        // Minimum 1.1.0 above the running version makes the update forced.
        launch(config(latest = "1.2.0", minimum = "1.1.0"))
        assertEquals(app.getString(R.string.exit), button(IdRes.secondaryButton).text)
        assertEquals(app.getString(R.string.install), button(IdRes.tertiaryButton).text)
    }

    @Test
    fun inAppUpdateStartsImmediateFlow() {
        val activity = launch(config(latest = "1.0.0"))
        // setUpdateAvailable(2) gives the fake manager an available update with version code 2.
        val store = FakeAppUpdateManager(activity).apply { setUpdateAvailable(2) }
        // The checker is handed the fake manager; after idling, the fake reports the immediate
        // flow as visible.
        AppUpdateChecker(activity, config(latest = "1.2.0", inApp = true), store).startInAppUpdate()
        idle()
        assertTrue(store.isImmediateFlowVisible)
    }

    @Test
    fun updateTypeComesFromRunningVersion() {
        // Latest above running with minimum not above it is optional; minimum 1.0.1 above running
        // forces it; latest equal to or below running gives no update.
        assertEquals(UpdateType.OptionalUpdate, config(latest = "1.1.0").update.updateType)
        assertEquals(UpdateType.ForcedUpdate, config(latest = "1.1.0", minimum = "1.0.1").update.updateType)
        assertEquals(UpdateType.NoAvailableUpdate, config(latest = "1.0.0").update.updateType)
        assertEquals(UpdateType.NoAvailableUpdate, config(latest = "0.9.9").update.updateType)
    }

    @Test
    fun noUpdateBringsUpNoOverlay() {
        val activity = launch(config(latest = "1.0.0"))
        // With no update, launch leaves overlayController null.
        assertNull(activity.overlayController)
    }
}
