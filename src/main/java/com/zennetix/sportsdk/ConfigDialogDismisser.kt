package com.zennetix.sportsdk

import com.zennetix.sportsdk.push_notifications.PushHandler

internal class ConfigDialogDismisser(private val activity: MainWebViewActivity) : () -> Unit {

    override fun invoke() = dismiss()

    /**
     * The push opt-in controller is told only when notifications are disabled. A null controller is skipped.
     */
    private fun dismiss() {
        val config = MainWebViewActivity.getConfigOf(activity)
        if (!PushHandler.factory.getOrCreate(activity, config).isNotificationsEnabled) {
            MainWebViewActivity.getPushOptInControllerOf(activity)?.onNotificationsDisabled()
        }
    }
}
