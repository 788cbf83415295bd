/*
 * Receives a ConnectivityState each time the default network is gained or lost.
 */
package connectivity

interface ConnectivityListener {
    fun onConnectivityChanged(state: ConnectivityState)
}
