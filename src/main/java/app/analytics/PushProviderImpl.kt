package app.analytics

import com.zennetix.sportsdk.push_notifications.ConfiguredPushProvider
import res.R

/**
 * The app's push provider: XtremePush and/or EzPush as its config sets them up, with the app's
 * notification icon and accent colour.
 */
internal class PushProviderImpl : ConfiguredPushProvider(
    R.drawable.ic_stat_dn,
    R.color.dn_notification_color_light
)
