/*
 * Builds a notification from a NotificationData and posts it, all while the object is being
 * constructed. The init block sets the icons, texts, optional color, custom collapsed and expanded
 * views, the tap intent and auto-cancel. It then registers the important channel and calls notify.
 */
package com.zennetix.sportsdk.push_notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.content.ContextCompat
import kotlin.random.Random
import kotlin.ranges.IntRange

class NotificationBuilder(
    context: Context,
    data: NotificationData,
    manager: NotificationManager,
) : Notification.Builder(context, PushHandler.importantChannelId) {

    /**
     * Random id from 1000 to 100000 inclusive, picked per builder. A later notification adds a new
     * entry instead of replacing an earlier one, unless the ids happen to match.
     */
    private val notificationId =
        IntRange(1000, 100000).random(Random.Default)

    init {
        Log.d("NotificationBuilder", "data: $data")
        setSmallIcon(data.smallIcon)
        setLargeIcon(BitmapFactory.decodeResource(context.resources, data.largeIcon))
        setContentTitle(data.title)
        setContentText(data.message)
        // A color of 0 means no accent color, so the builder keeps its default.
        if (data.color != 0) {
            setColor(ContextCompat.getColor(context, data.color))
        }
        setStyle(Notification.DecoratedCustomViewStyle())
        setContentIntent(data.intent)
        setCustomContentView(data.collapsedContentView)
        setCustomBigContentView(data.contentView)
        setShowWhen(true)
        setAutoCancel(true)
        manager.createNotificationChannel(PushHandler.createImportantChannel(context))
        manager.notify(notificationId, build())
    }
}
