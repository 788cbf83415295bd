/*
 * Shows a notification by passing its data and the system NotificationManager to a builder chosen
 * by the API level.
 */
package com.zennetix.sportsdk.push_notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import pushsupport.LegacyNotificationSender

internal abstract class NotificationHelper {
    companion object {
        fun show(
            context: Context,
            notificationData: NotificationData
        ) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // NotificationBuilder is used from Android O and LegacyNotificationSender below it.
            // Nothing is called on the created object, so show relies on construction alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationBuilder(context, notificationData, notificationManager)
            } else {
                LegacyNotificationSender(context, notificationData, notificationManager)
            }
        }
    }
}
