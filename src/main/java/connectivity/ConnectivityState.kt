/*
 * Holds whether the default network is connected when a change is reported.
 */
package connectivity

data class ConnectivityState(val isConnected: Boolean)
