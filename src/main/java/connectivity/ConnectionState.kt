/*
 * A two-valued state of the network connection: online or offline.
 */
package connectivity

enum class ConnectionState { ONLINE, OFFLINE }
