/*
 * Gives the push config and the handler's companion the names ConfiguredPushProvider calls, each
 * forwarding to the declared property or function.
 */
package com.zennetix.sportsdk.push_notifications

import android.content.Context
import app.config3.SDKConfig

// The names under which ConfiguredPushProvider calls what SDKConfig and PushHandler declare under
// other names; each one forwards to the declared member.

internal val SDKConfig.XtremePush.appKey: String get() = key
/**
 * The sender id, read as the project number.
 */
internal val SDKConfig.XtremePush.projectNumber: String get() = senderId
/** The page application the XtremePush registration is reported under (see PushTracker). */
internal val SDKConfig.XtremePush.trackingKey: String get() = imsApplication
/**
 * Like appKey, appId reads the config's key field.
 */
internal val SDKConfig.EzPush.appId: String get() = key

/**
 * createNotificationChannel makes the important channel; notificationChannelName returns that
 * channel's name.
 */
internal fun PushHandler.Companion.createNotificationChannel(context: Context) = createImportantChannel(context)
/** XtremePush's own channels: the important one above and this regular one. */
internal fun PushHandler.Companion.ownChannelSettings(context: Context) = createRegularChannel(context)
internal fun PushHandler.Companion.notificationChannelName(context: Context) = getImportantChannelName(context)
