/*
 * Tests how the main screen routes permission results by request code and how the page's camera
 * and microphone requests turn into system permission requests. result() delivers a system answer
 * through Activity's dispatchRequestPermissionsResult by reflection, with the names and grants in
 * the intent extras that method reads, so the activity's own handling runs. pageAsks hands a
 * PermissionRequest to the web view's chrome client and records each grant or deny in a list.
 * launchAnswered marks the notification prompt as already answered so no notification request
 * competes with the camera and microphone ones.
 */
package app.webview.permission

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.PermissionRequest
import org.robolectric.RuntimeEnvironment
import app.config3.Config
import app.prefs.PrefKey
import app.prefs.PrefsManager
import com.google.gson.Gson
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import android.widget.Button
import app.res.IdRes
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class PermissionJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val site = "https://sports.example.test"

    @Before
    fun keyStore() = installDeviceServices(app)

    private fun launch(update: String = "{}"): MainWebViewActivity {
        // update is inserted as raw JSON, an empty object by default.
        val json = """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},"update":$update}"""
        Sdk.start(Gson().fromJson(json, Config::class.java), app)
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
    }

    /** The system's answer, delivered the way Activity receives it (which also ends the prompt in progress). */
    private fun MainWebViewActivity.result(code: Int, permission: String, grant: Int) =
        ReflectionHelpers.callInstanceMethod<Unit>(this, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, code),
            ClassParameter.from(Intent::class.java, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(grant))))

    /** The main screen with the notification prompt answered in an earlier session, so no prompt is open. */
    private fun launchAnswered(): MainWebViewActivity {
        PrefsManager(app).put(PrefKey.POST_NOTIFICATION_KEY, true)
        return launch()
    }

    /** The page's camera/microphone request; its answers ("deny" or the granted resources) go to [answers]. */
    private fun MainWebViewActivity.pageAsks(answers: MutableList<String>, vararg resources: String) {
        binding.mainWebView.webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(site)
            override fun getResources() = arrayOf(*resources)
            override fun grant(resources: Array<out String>) { answers += resources }
            override fun deny() { answers += "deny" }
        })
        // Idling lets the activity post its system request or its answer to the page before the
        // test checks either.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachRequestCodeLeadsWhereTheCodeSendsIt() {
        // SDK params are rebuilt with versionName 1.0.0 so the 1.1.0 update in the launch config
        // counts as newer than the running version.
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams(versionName = "1.0.0")).build()
        val activity = launch("""{"enabled":true,"latestVersion":"1.1.0","link":"https://dl.example.test/a.apk"}""")
        // 20123: storage granted starts the update download
        activity.result(20123, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED)
        // One queued request shows the storage grant started the download.
        assertEquals(1, shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
        // 80123: the notification prompt is recorded
        activity.result(80123, Manifest.permission.POST_NOTIFICATIONS, PERMISSION_DENIED)
        // Even a denial records the prompt: the key is present whatever the answer.
        assertTrue(PrefsManager(activity).contains(PrefKey.POST_NOTIFICATION_KEY))
        // 30123 with no results yet (the page's file upload): the camera explanation, whose OK asks the system
        activity.binding.mainWebView.webChromeClient!!.onShowFileChooser(activity.binding.mainWebView, {}, null)
        ShadowDialog.getLatestDialog().findViewById<Button>(IdRes.tertiaryButton).performClick()
        assertEquals(30123, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun webCameraAndMicrophoneRequestIsGrantedAfterTheSystemGrants() {
        val activity = launchAnswered()
        val answers = mutableListOf<String>()
        // Camera and microphone are asked one after the other: camera under code 1 first, and
        // after its grant the microphone under code 2.
        activity.pageAsks(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        // The permission is granted in the shadow as well as in the result, so the activity's
        // later permission checks see it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.result(1, Manifest.permission.CAMERA, PERMISSION_GRANTED)
        assertEquals(2, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.result(2, Manifest.permission.RECORD_AUDIO, PERMISSION_GRANTED)
        // Both resources are granted to the page in the order asked, once both system answers are
        // in.
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE), answers)
    }

    @Test
    fun webCameraRequestIsGrantedOnceTheCameraIsAllowedAfterADenial() {
        val activity = launchAnswered()
        val answers = mutableListOf<String>()
        activity.pageAsks(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // The camera denial answers the page with deny.
        activity.result(1, Manifest.permission.CAMERA, PERMISSION_DENIED)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Asked again after the camera became allowed, the same request is now granted.
        activity.pageAsks(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        assertEquals(listOf("deny", PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers)
    }

    @Test
    fun microphoneDeniedForGoodLeadsToTheAppSettings() {
        val activity = launchAnswered()
        val answers = mutableListOf<String>()
        activity.pageAsks(answers, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        // A microphone denial answers deny, and a second request is denied as well, leaving a
        // dialog whose button leads to the app settings.
        activity.result(2, Manifest.permission.RECORD_AUDIO, PERMISSION_DENIED)
        activity.pageAsks(answers, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        assertEquals(listOf("deny", "deny"), answers)
        // Earlier started activities are cleared so nextStartedActivity is the one the dialog's
        // button starts.
        shadowOf(activity).clearNextStartedActivities()
        ShadowDialog.getLatestDialog().findViewById<Button>(IdRes.tertiaryButton).performClick()
        // The tertiary button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
