/*
 * Turns incoming Firebase messages into custom notifications and forwards lifecycle, intent,
 * token, web-view and user-data events to Sdk.instance.pushProvider. The class is a singleton,
 * reached only through getOrCreate. handleMessage copies the message data into a Bundle, and
 * parseProvider reads the same data into the provider's payload class. parseProvider then fills
 * two RemoteViews with text, colors and an optional downloaded image. showNotification wraps the
 * Bundle in a PendingIntent aimed at the provider's web-view activity and passes the result to
 * NotificationHelper. The context and config of the first getOrCreate call stay for the life of
 * the process.
 */
package com.zennetix.sportsdk.push_notifications

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.zennetix.sportsdk.Sdk
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.config3.ColorParser
import app.config3.Config
import deeplink.DeepLinkResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import res.R
import app.security.NightModeCheck

/**
 * The constructor is private, so the only way to get an instance is getOrCreate.
 */
class PushHandler private constructor(
    private val context: Context,
    val config: Config
) {

    /**
     * Read once when the singleton is built, so a provider change afterwards is not picked up
     * here.
     */
    private val smallIconRes: Int =
        Sdk.instance.pushProvider.smallIconRes

    /**
     * Night mode is checked only once, at construction, for this value. resolveTextColor checks it
     * again on each call.
     */
    private val textColorRes: Int =
        if (NightModeCheck.isNightMode(context)) Sdk.instance.pushProvider.darkModeTextRes
        else Sdk.instance.pushProvider.lightModeTextRes

    private val accentColorRes: Int = Sdk.instance.pushProvider.accentColorRes

    companion object {

        /**
         * Volatile so the field is seen across threads, while writes happen only inside the
         * synchronized getOrCreate.
         */
        @Volatile
        private var instance: PushHandler? = null

        /**
         * The first caller's arguments win. After getOrCreate(a, c1), a call of getOrCreate(b, c2)
         * returns the handler holding a and c1.
         */
        @Synchronized
        fun getOrCreate(context: Context, config: Config): PushHandler {
            var instance = Companion.instance
            if (null == instance) {
                instance = PushHandler(context, config)
                Companion.instance = instance
            }
            // Non-null on both paths, because the branch above assigns it when it was null.
            return instance!!
        }

        /**
         * Channel with high importance, lights, vibration, badge, a green light and the SDK's
         * channel description. NotificationBuilder registers it before every notify.
         */
        fun createImportantChannel(context: Context): NotificationChannel {
            return NotificationChannel(
                importantChannelId,
                getImportantChannelName(context),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
                lightColor = Color.GREEN
                description = Sdk.instance.sdkParams.notificationChannelDescription
            }
        }

        /**
         * NotificationBuilder passes this same id to its Notification.Builder, so the posted
         * notification and the created channel match.
         */
        const val importantChannelId = "custom_notification_channel"

        fun getImportantChannelName(context: Context): String =
            context.getString(R.string.notification_channel_important)

        /**
         * Same settings as the important channel but under its own id and name string.
         */
        fun createRegularChannel(context: Context): NotificationChannel {
            return NotificationChannel(regularChannelId, context.getString(R.string.notification_channel_regular), NotificationManager.IMPORTANCE_HIGH).apply {
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
                lightColor = Color.GREEN
                description = Sdk.instance.sdkParams.notificationChannelDescription
            }
        }

        const val regularChannelId = "custom_notification_channel_regular"

        /**
         * Seeded from the current time in seconds cut to Int, so codes from one process run start
         * above those of earlier runs. A start of 1,000,000 gives 1,000,001 to the first
         * notification.
         */
        private val requestCodes = AtomicInteger((System.currentTimeMillis() / 1000).toInt())
    }

    fun init(application: Application) =
        Sdk.instance.pushProvider.initialize(application, config)


    /**
     * Passes the config's useHtcmd flag and base URL so the provider can resolve the link against
     * them.
     */
    fun getDeepLink(intent: Intent?): DeepLinkResult =
        Sdk.instance.pushProvider.getDeepLink(
            intent,
            config.features.useHtcmd,
            config.urls.base.url
        )

    fun getAppId(application: Application): String =
        Sdk.instance.pushProvider.getAppId(application)

    // Read from the provider on each call, so a change in the system settings is seen.
    fun isNotificationsEnabled() = Sdk.instance.pushProvider.isEnabled

    /**
     * Opens the system notification settings for this app. Above O it adds FLAG_ACTIVITY_NEW_TASK,
     * at exactly O it sends the package extra without that flag, and below O it uses the older
     * package and uid extras. Any exception from startActivity is logged and swallowed.
     */
    fun showPushPreferences() {
        val packageName = context.packageName
        try {
            val intent = Intent()
            when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.O -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                }
                else -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("PushHandler", "Notification access error: $e")
        }
    }

    fun onActivityCreated(activity: Activity) {
        Sdk.instance.pushProvider.onActivityCreated(activity)
    }

    /**
     * onNewIntent runs first, then handleNotificationIntent. With the default hooks, the second
     * call reports an opened EzPush notification.
     */
    fun handleIntent(intent: Intent?) {
        val provider = Sdk.instance.pushProvider
        provider.onNewIntent(intent)
        provider.handleNotificationIntent(intent)
    }

    /**
     * runBlocking wraps plain functions here, so the work runs on the calling thread. That
     * includes the image download in parseProvider, and the call returns only when it finishes. A
     * null from parseProvider means no known provider, and nothing is shown.
     */
    fun handleMessage(message: RemoteMessage) {
        val messageBundle: Bundle = runBlocking { buildBundle(message) }
        Log.d("PushHandler", "MessageBundle: $messageBundle")
        Log.d("PushHandler", "RemoteMessage: $message")

        val data = runBlocking { parseProvider(message) } ?: return

        showNotification(messageBundle, data)
    }

    fun onActivityPaused(activity: Activity) {
        Sdk.instance.pushProvider.onActivityPaused(activity)
    }

    fun onActivityResumed(activity: Activity) {
        Sdk.instance.pushProvider.onActivityResumed(activity)
    }

    /**
     * The opened activity receives every data key of the message as string extras.
     */
    private fun showNotification(messageBundle: Bundle, data: NotificationData) {
        val intent = Intent(context, Sdk.instance.pushProvider.webViewActivityClass)
        intent.putExtras(messageBundle)

        // Each notification gets its own request code, so its PendingIntent keeps its own extras
        // instead of sharing the latest message's.
        val notificationIntent =
            PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // parseProvider leaves the intent null, so a copy carrying the PendingIntent is handed on.
        NotificationHelper.show(
            context,
            data.copy(intent = notificationIntent)
        )
    }

    fun onWebViewCreated(webView: WebView) {
        Sdk.instance.pushProvider.onWebViewCreated(webView)
    }

    /**
     * Gives the raw message to the provider and does not build a notification itself; that is
     * handleMessage's job.
     */
    fun forwardMessage(remoteMessage: RemoteMessage) {
        Sdk.instance.pushProvider.onMessageReceived(context, remoteMessage)
    }

    fun onAppCreated(application: Application) {
        Sdk.instance.pushProvider.onAppCreated(application)
    }

    fun onTokenRefreshed(newToken: String) {
        Sdk.instance.pushProvider.onTokenRefreshed(newToken)
    }

    fun onUserDataChanged(userId: String?, userData: String?) {
        Sdk.instance.pushProvider.onUserDataChanged(userId, userData)
    }

    /**
     * Each data entry becomes a string extra. A message with no data gives an empty Bundle.
     */
    private fun buildBundle(message: RemoteMessage): Bundle {
        val messageBundle = Bundle()
        for (messageData in message.data) {
            messageBundle.putString(messageData.key, messageData.value)
        }
        return messageBundle
    }

    /**
     * IOException, including a malformed URL, yields null. decodeStream also returns null for
     * bytes that are not an image. Other exceptions, such as a ClassCastException for a non-HTTP
     * URL, reach the catch in parseProvider.
     */
    private fun downloadBitmap(stringUrl: String): Bitmap? {
        var bitmap: Bitmap?
        try {
            val url = URL(stringUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val inputStream = connection.inputStream
            bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            Log.e("PushHandler", "Error getting bitmap from URL: " + e.localizedMessage)
            bitmap = null
        }

        return bitmap
    }

    /**
     * A color string from the config that ColorParser cannot parse, giving null, falls back to the
     * matching light or dark resource color.
     */
    private fun resolveTextColor() =
        if (NightModeCheck.isNightMode(context))
            ColorParser.parse(config.style.colors.notificationDarkModeText)
                ?: ContextCompat.getColor(context, R.color.dn_title_color_dark)
        else
            ColorParser.parse(config.style.colors.notificationLightModeText)
                ?: ContextCompat.getColor(context, R.color.dn_title_color_light)

    /**
     * Gson is given the runtime class of the configured provider. With the default NoProvider,
     * every message ends in the else branch below and returns null.
     */
    private fun parseProvider(message: RemoteMessage): NotificationData? {
        // Falls back to a JSONObject built from the message data if the first parse fails
        val provider: PushProviders? =
            try {
                Gson().fromJson(message.data.toString(), Sdk.instance.pushProvider.provider.javaClass)
            } catch (e: JsonSyntaxException) {
                Log.e(
                    "PushHandler",
                    "1st try failed. Failed to convert JSON string \"${message.data}\" to an object. PushProvider conversion Error: ${e.localizedMessage}"
                )
                try {
                    Log.e(
                        "PushHandler",
                        "Trying to create JSONObject and then retrieve a string."
                    )
                    val jsonObject = JSONObject()
                    // Keys are added one at a time so a bad value drops only that key. A value that
                    // holds a JSON object (XtremePush's message) goes in as an object, as the
                    // payload classes expect.
                    for (key in message.data.keys) {
                        try {
                            // For example, a value {"title":"Hi"} goes in as a nested object,
                            // while Hello fails JSONObject parsing and is kept as the plain
                            // string.
                            jsonObject.put(key, message.data[key]?.let { runCatching { JSONObject(it) }.getOrDefault(it) })
                        } catch (e: JSONException) {
                            Log.e("PushHandler", "Failed to add key to JSONObject: $e")
                        }
                    }
                    Gson().fromJson(jsonObject.toString(), Sdk.instance.pushProvider.provider.javaClass)
                } catch (e: JsonSyntaxException) {
                    Log.e(
                        "PushHandler",
                        "2nd try failed. Returning NoProvider(). PushProvider conversion Error: ${e.localizedMessage}"
                    )
                    // NoProvider matches none of the branches below, so a payload that fails both
                    // parses shows no notification.
                    PushProviders.NoProvider()
                }
            }

        // The local message shadows the parameter from here on. For EzPush, notificationIcon is
        // the value used as the image URL.
        val (message, title, image) =
            when (provider) {
                is PushProviders.XtremePush ->
                    Triple(
                        provider.message.message,
                        provider.message.title,
                        provider.message.image
                    )
                is PushProviders.OtherLevels ->
                    Triple(
                        provider.message,
                        provider.title,
                        provider.image
                    )
                is PushProviders.EzPush ->
                    Triple(
                        provider.message,
                        provider.title,
                        provider.notificationIcon
                    )
                else -> {
                    Log.e("PushHandler", "ERROR: No Push Provider")
                    return null
                }
            }

        val contentView =
            RemoteViews(context.packageName, R.layout.custom_notification_layout)
        // The message text goes into the view with id title, and the title goes into
        // notification_title; the collapsed view follows the same pairing.
        contentView.setTextViewText(R.id.title, message)
        contentView.setTextColor(R.id.title, resolveTextColor())
        contentView.setTextViewText(R.id.notification_title, title)
        contentView.setTextColor(R.id.notification_title, resolveTextColor())

        val collapsedContentView =
            RemoteViews(context.packageName, R.layout.custom_notification_layout_collapsed)
        collapsedContentView.setTextViewText(R.id.title_collapsed, message)
        collapsedContentView.setTextColor(R.id.title_collapsed, resolveTextColor())
        collapsedContentView.setTextViewText(R.id.notification_title_collapsed, title)
        collapsedContentView.setTextColor(R.id.notification_title_collapsed, resolveTextColor())

        // Any failure while getting the image is logged, and the notification is still built with
        // text only.
        try {
            downloadBitmap(image)?.also { bitmap ->
                contentView.setImageViewBitmap(R.id.notification_image, bitmap)
                collapsedContentView.setImageViewBitmap(R.id.notification_image_collapsed, bitmap)
            }
        } catch (e: Exception) {
            Log.e("PushHandler", "Error getting Notification image content: ${e.localizedMessage}")
        }

        // The intent slot is null here and is filled in by showNotification.
        return NotificationData(
            smallIconRes,
            accentColorRes,
            title,
            message,
            textColorRes,
            null,
            contentView,
            collapsedContentView
        )
    }
}
