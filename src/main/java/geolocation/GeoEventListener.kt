/*
 * Relays the VelveTec client's geolocation outcome to a GeoResult callback, tagged with the
 * transaction id of the request this listener was created for. Success carries the geo packet;
 * failure carries the client's error code and message, and the extra message argument is dropped.
 */
package geolocation

import com.zennetix.sportsdk.CommandParser.Command
import com.velvetec.client.Error
import com.velvetec.client.VelveTecClientListener

class GeoEventListener(
    private val callback: (GeoResult) -> Unit,
    private val command: Command.GeofencingRequest
) : VelveTecClientListener {

    override fun onGeolocationAvailable(geoPacket: String) {
        callback(GeoResult.Success(transactionId = command.transactionId, geoPacket = geoPacket))
    }

    override fun onGeolocationFailed(error: Error, message: String?) {
        callback(
            GeoResult.Error(
                transactionId = command.transactionId,
                errorCode = error.code,
                errorMessage = error.message
            )
        )
    }
}
