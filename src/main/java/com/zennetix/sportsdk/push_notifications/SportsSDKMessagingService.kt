/*
 * Firebase messaging entry point. It reads the locally stored config and, when push notifications
 * are enabled in it, hands messages and token refreshes to the PushHandler. Without a config,
 * messages are dropped silently. A new token then only shows a toast on the main thread.
 */
package com.zennetix.sportsdk.push_notifications

import android.widget.Toast
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.config2.LocalConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.res.StringRes
import app.config3.Config

class SportsSDKMessagingService : FirebaseMessagingService() {
    private val configStore by lazy { LocalConfigStore() }
    /**
     * Read at most once per service instance; a null result is cached too, so it stays null for
     * that instance's life.
     */
    private val config: Config? by lazy { configStore.readConfig(this) }

    override fun onMessageReceived(message: RemoteMessage) {
        config?.let {
            if (it.features.pushNotification) {
                // The same handler first handles the message, then forwards it.
                val handler = PushHandler.getOrCreate(this, it)
                handler.handleMessage(message)
                handler.forwardMessage(message)
            }
        }
    }

    override fun onNewToken(token: String) {
        if (config != null) {
            if (config!!.features.pushNotification) {
                val handler = PushHandler.getOrCreate(this, config!!)
                handler.onTokenRefreshed(token)
            }
        } else
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(
                    this@SportsSDKMessagingService,
                    StringRes.configNotLoaded,
                    Toast.LENGTH_LONG
                ).show()
            }
        // Runs in every branch, including when push notifications are disabled.
        super.onNewToken(token)
    }
}
