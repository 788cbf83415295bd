/*
 * Posts a custom-view notification from the NotificationData as soon as an instance is
 * constructed, using the builder that takes no channel.
 */
package pushsupport

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.zennetix.sportsdk.push_notifications.NotificationData
import kotlin.random.Random

/**
 * The poster for versions before O (no channels): like NotificationBuilder, constructing an
 * instance posts the notification.
 */
class LegacyNotificationSender(
    context: Context,
    data: NotificationData,
    manager: NotificationManager,
) {
    /**
     * A random id in 1000..100000 inclusive, so successive notifications usually do not replace
     * one another.
     */
    private val notificationId = IntRange(1000, 100000).random(Random.Default)

    init {
        // The context-only builder is deprecated, but it is the form that needs no channel.
        @Suppress("DEPRECATION")
        val builder = Notification.Builder(context)
            .setSmallIcon(data.smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, data.largeIcon))
            .setContentTitle(data.title)
            .setContentText(data.message)
            .setStyle(Notification.DecoratedCustomViewStyle())
            .setContentIntent(data.intent)
            .setCustomContentView(data.collapsedContentView)
            .setCustomBigContentView(data.contentView)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
        // Before O, priority rather than a channel sets how prominently the notification shows.
        @Suppress("DEPRECATION")
        builder.setPriority(Notification.PRIORITY_HIGH)
        // data.color is a colour resource id; 0 means none and leaves the default colour.
        if (data.color != 0) {
            builder.setColor(ContextCompat.getColor(context, data.color))
        }
        manager.notify(notificationId, builder.build())
    }
}
