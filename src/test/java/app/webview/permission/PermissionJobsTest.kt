package app.webview.permission

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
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
import android.widget.Button
import app.res.IdRes
import testsupport.FakeAndroidKeyStore

@RunWith(RobolectricTestRunner::class)
class PermissionJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val site = "https://sports.example.test"

    @Before
    fun keyStore() = FakeAndroidKeyStore.install()

    private fun launch(update: String = "{}"): MainWebViewActivity {
        val json = """{"urls":{"launch":{"url":"$site"},"base":{"url":"$site"}},"update":$update}"""
        Sdk.start(Gson().fromJson(json, Config::class.java), app)
        return Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
    }

    private fun MainWebViewActivity.result(code: Int, permission: String, grant: Int) =
        onRequestPermissionsResult(code, arrayOf(permission), intArrayOf(grant))

    @Test
    fun eachRequestCodeLeadsWhereTheCodeSendsIt() {
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams(versionName = "1.0.0")).build()
        val activity = launch("""{"enabled":true,"latestVersion":"1.1.0","link":"https://dl.example.test/a.apk"}""")
        // 20123: storage granted starts the update download
        activity.result(20123, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED)
        assertEquals(1, shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
        // 80123: the notification prompt is recorded
        activity.result(80123, Manifest.permission.POST_NOTIFICATIONS, PERMISSION_DENIED)
        assertTrue(PrefsManager(activity).contains(PrefKey.POST_NOTIFICATION_KEY))
        // 30123 with no results yet (the page's file upload): the camera explanation, whose OK asks the system
        activity.binding.mainWebView.webChromeClient!!.onShowFileChooser(activity.binding.mainWebView, {}, null)
        ShadowDialog.getLatestDialog().findViewById<Button>(IdRes.tertiaryButton).performClick()
        assertEquals(30123, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun webCameraRequestIsGrantedAfterTheSystemGrant() {
        val activity = launch()
        val granted = mutableListOf<String>()
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(site)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>) { granted += resources }
            override fun deny() {}
        }
        activity.binding.mainWebView.webChromeClient!!.onPermissionRequest(request)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.result(1, Manifest.permission.CAMERA, PERMISSION_GRANTED)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
    }
}
