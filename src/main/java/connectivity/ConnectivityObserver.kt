/*
 * Wraps each listener in its own default-network callback. The callbacks are kept in a map, so a
 * listener can be unregistered later and is never registered twice.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/** Reports the default network's availability to registered listeners. */
class ConnectivityObserver private constructor(private val connectivityManager: ConnectivityManager) {
    private val callbacks = mutableMapOf<ConnectivityListener, ConnectivityManager.NetworkCallback>()

    fun register(listener: ConnectivityListener) {
        if (callbacks.containsKey(listener)) return
        val callback = object : ConnectivityManager.NetworkCallback() {
            // The system calls this on its own thread, including right after registration when a
            // default network already exists.
            override fun onAvailable(network: Network) =
                listener.onConnectivityChanged(ConnectivityState(true))

            override fun onLost(network: Network) =
                listener.onConnectivityChanged(ConnectivityState(false))
        }
        callbacks[listener] = callback
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    fun unregister(listener: ConnectivityListener) {
        // An unknown listener is ignored; otherwise its callback is removed from the map before it
        // is unregistered.
        callbacks.remove(listener)?.let { connectivityManager.unregisterNetworkCallback(it) }
    }

    companion object {
        fun create(context: Context): ConnectivityObserver =
            ConnectivityObserver(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    }
}
