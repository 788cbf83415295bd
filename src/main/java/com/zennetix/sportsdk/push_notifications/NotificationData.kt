/*
 * Immutable bundle for one notification: icons, text, colour, an optional tap intent and two
 * custom layouts; @Keep preserves it through shrinking.
 */
package com.zennetix.sportsdk.push_notifications

import android.app.PendingIntent
import android.widget.RemoteViews
import androidx.annotation.Keep

@Keep
data class NotificationData(
    val smallIcon: Int,
    val largeIcon: Int,
    val title: String,
    val message: String,
    val color: Int,
    val intent: PendingIntent? = null,
    val contentView: RemoteViews,
    val collapsedContentView: RemoteViews
)
