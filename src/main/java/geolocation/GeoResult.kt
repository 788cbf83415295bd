/*
 * Outcome of one geolocation check, always carrying the request's transaction id, with either a
 * geo packet or an error code and message.
 */
package geolocation

sealed class GeoResult {
    data class Success(val transactionId: String, val geoPacket: String) : GeoResult()
    data class Error(
        val transactionId: String,
        val errorCode: Int,
        val errorMessage: String
    ) : GeoResult()
}
