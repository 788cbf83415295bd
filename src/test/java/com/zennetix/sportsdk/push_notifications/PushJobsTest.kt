/*
 * Runs push handling end to end under Robolectric: received FCM messages become notifications,
 * taps route back into MainWebViewActivity with deep links, and device registration, opens and
 * user ids are posted to a local MockWebServer. The helper start always runs in this order: reset
 * the PushHandler singleton by reflection, store the config with LocalConfigStore, build the Sdk
 * with PushProviderImpl, then call Sdk.start. Because the server sits in the companion object,
 * requests from setup and earlier tests share one queue. Tests therefore drain it with takeRequest
 * until the path they expect appears.
 */
package com.zennetix.sportsdk.push_notifications

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.analytics.PushProviderImpl
import app.config2.LocalConfigStore
import app.config3.Config
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import testsupport.installDeviceServices

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    companion object {
        /** The EzPush server's stand-in; EzPush keeps its first base URL for the process. */
        private val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Only paths under the push API prefix get an empty JSON object; every other path
                // gets a 404.
                override fun dispatch(request: RecordedRequest) =
                    if (request.path!!.startsWith("/pt.openapi.push")) MockResponse().setBody("{}") else MockResponse().setResponseCode(404)
            }
        }

        /**
         * Port 0 lets the OS pick a free port on the loopback address; server.url later reports
         * it.
         */
        @JvmStatic @BeforeClass fun startServer() = server.start(InetAddress.getByName("127.0.0.1"), 0)
        @JvmStatic @AfterClass fun stopServer() = server.shutdown()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val site = "https://sports.example.test"

    /**
     * Built on each read from the address the running server is bound to; the key becomes the
     * applicationId that registerDevice must carry.
     */
    private val ezPush get() = """"EzPush":{"integrationType":"EzPush","key":"ez-app","url":"${server.url("/")}"}"""

    @Before
    fun start() {
        // Device services go in before start, so the key store and Firebase providers exist when
        // the SDK starts.
        installDeviceServices(app)
        start(ezPush)
    }

    /** Stores the config (as the app does) and starts the SDK with the app's push provider. */
    private fun start(pushSdk: String, useHtcmd: Boolean = false) {
        // PushHandler is one per process; each test has a new application.
        PushHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // useHtcmd is spliced into features, while pushNotification is always on.
        val json = """{"urls":{"base":{"url":"$site"},"launch":{"url":"$site"}},"features":{"pushNotification":true,"useHtcmd":$useHtcmd},
            "sdk":{$pushSdk}}"""
        val config = Gson().fromJson(json, Config::class.java)
        // runBlocking waits for the write, so the stored config is in place before the SDK is
        // built and started.
        runBlocking { LocalConfigStore().writeConfig(app, config) }
        // Building first registers the push provider that Sdk.start then notifies.
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams()).setPushProvider(PushProviderImpl()).build()
        Sdk.start(config, app)
    }

    private fun receive(vararg data: Pair<String, String>): Notification {
        // A fresh service handles each message; each call posts one more notification, and last()
        // takes the newest.
        val service = Robolectric.buildService(SportsSDKMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("to").setData(mapOf(*data)).build())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications.last()
    }

    @Test
    fun receivedPushPostsNotificationWithItsTitleAndText() {
        // android_header becomes the title and message the text, while nid rides along on the tap
        // intent.
        val notification = receive("android_header" to "Big match", "message" to "Kick-off at 8", "nid" to "n1")
        assertEquals("Big match", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Kick-off at 8", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(PushHandler.importantChannelId, notification.channelId)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainWebViewActivity::class.java.name, tap.component?.className)
        assertEquals("n1", tap.getStringExtra("nid"))
    }

    @Test
    fun notificationInNightModeTakesTheAccentColour() {
        // setQualifiers changes resources for the whole test, so start runs again to rebuild push
        // state under night mode.
        RuntimeEnvironment.setQualifiers("+night")
        start(ezPush)
        val notification = receive("android_header" to "Big match", "message" to "Kick-off at 8")
        assertEquals(app.getColor(res.R.color.dn_notification_color_light), notification.color)
    }

    @Test
    fun eachNotificationKeepsItsOwnTapData() {
        // The second post must not replace the extras held by the first notification's
        // PendingIntent.
        val first = receive("android_header" to "One", "message" to "m", "url" to "$site/one")
        receive("android_header" to "Two", "message" to "m", "url" to "$site/two")
        assertEquals("$site/one", shadowOf(first.contentIntent).savedIntent.getStringExtra("url"))
    }

    @Test
    fun tappedNotificationLoadsItsDeepLinkAndReportsTheOpen() {
        val tap = shadowOf(receive("android_header" to "Goal", "message" to "m", "nid" to "n7", "url" to "$site/event/7").contentIntent).savedIntent
        val controller = Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        // newIntent delivers the tap to an activity that already exists, the path a tap takes
        // while the app is open.
        controller.newIntent(tap)
        shadowOf(Looper.getMainLooper()).idle()
        // Before loading, the deep link gains one parameter, e.g. /event/7 becomes
        // /event/7?additionalContext=native.
        assertEquals("$site/event/7?additionalContext=native", shadowOf(controller.get().binding.mainWebView).lastLoadedUrl)
        // takeRequest returns null after two seconds, which ends the sequence and makes first
        // throw if no notificationOpened request came.
        val opened = generateSequence { server.takeRequest(2, TimeUnit.SECONDS) }.first { "notificationOpened" in it.path!! }
        assertTrue(opened.body.readUtf8().contains("\"notificationId\":\"n7\""))
    }

    @Test
    fun tappedLinksOfEitherProviderCarryEachContextParamOnce() {
        val xtremePush = """"XtremePush":{"key":"xp-app","senderID":"1"}"""
        val message = """{"alert":"m","deeplink":"$site/live/12","xpush":"yes","id":"x1"}"""
        for (useHtcmd in listOf(false, true)) {
            // With useHtcmd the loaded link gets four context parameters; without it, only
            // additionalContext=native.
            val params = if (useHtcmd) "deliveryPlatform=Native&additionalContext=native&hideMenu=1&isWrapper=1" else "additionalContext=native"
            // Each case pairs a provider config, the intent extra it reads and the expected link
            // prefix: a link that already has a query gets '&', a bare one '?'. For example,
            // /event/42?market=1x2 becomes /event/42?market=1x2&additionalContext=native when
            // useHtcmd is false.
            for ((sdk, extra, link) in listOf(Triple(ezPush, "url" to "$site/event/42?market=1x2", "$site/event/42?market=1x2&"),
                    Triple(xtremePush, "message" to message, "$site/live/12?"))) {
                // start runs anew for each of the four combinations, resetting the handler
                // singleton each time.
                start(sdk, useHtcmd)
                val controller = Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
                controller.newIntent(Intent(app, MainWebViewActivity::class.java).putExtra(extra.first, extra.second))
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(link + params, shadowOf(controller.get().binding.mainWebView).lastLoadedUrl)
            }
        }
    }

    @Test
    fun pushHooksHearOfTheAppAndTheMainScreen() {
        val created = mutableListOf<String>()
        // This builder replaces the provider set in @Before; Sdk.start must call onAppCreated
        // first, then creating the activity calls onActivityCreated.
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams()).setPushProvider(object : PushHooks() {
            override fun onAppCreated(application: Application) { created += "app" }
            override fun onActivityCreated(activity: Activity) { created += activity.javaClass.simpleName }
        }).build()
        Sdk.start(Sdk.config!!, app)
        Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        assertEquals(listOf("app", "MainWebViewActivity"), created)
    }

    @Test
    fun notificationsEnabledFollowsTheSystemSettingOnResume() {
        val push = PushHandler.getOrCreate(app, Sdk.config!!)
        assertTrue(push.isNotificationsEnabled())
        // Notifications are switched off only after the handler has reported them on, so the
        // activity's resume must read the setting again.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        assertFalse(push.isNotificationsEnabled())
    }

    @Test
    fun tokenRefreshRegistersDeviceAndLoginSetsTheUserId() {
        val service = Robolectric.buildService(SportsSDKMessagingService::class.java).create().get()
        // A new token must lead to a registerDevice call that carries the token and the configured
        // key as applicationId.
        service.onNewToken("token-1")
        val register = generateSequence { server.takeRequest(2, TimeUnit.SECONDS) }.first { "registerDevice" in it.path!! }
        val body = register.body.readUtf8()
        assertTrue(body, body.contains("\"pushToken\":\"token-1\"") && body.contains("\"applicationId\":\"ez-app\""))
        // Login data goes through onUserDataChanged, and its user id must reach updateUserId as
        // userIdentity.
        PushHandler.getOrCreate(app, Sdk.config!!).onUserDataChanged("user-9", "session-token")
        val update = generateSequence { server.takeRequest(2, TimeUnit.SECONDS) }.first { "updateUserId" in it.path!! }
        assertTrue(update.body.readUtf8().contains("\"userIdentity\":\"user-9\""))
    }
}
