/*
 * Turns the VelveTec client's location-services-disabled event into a GeoResult.Error for the
 * request it was built with, sent through the same callback that receives results.
 */
package geolocation

import com.zennetix.sportsdk.CommandParser.Command
import com.velvetec.client.LocationServiceSetting
import com.velvetec.client.VelveTecClientDeviceConfigListener

class DeviceConfigListener(
    private val callback: (GeoResult) -> Unit,
    private val command: Command.GeofencingRequest
) : VelveTecClientDeviceConfigListener {

    override fun onLocationServicesDisabled(settings: MutableSet<LocationServiceSetting>?): Boolean {
        // The disabled settings are ignored, so every such event reports code -1 with the same
        // message text.
        callback(
            GeoResult.Error(
                transactionId = command.transactionId,
                errorCode = -1,
                errorMessage = "error.message"
            )
        )

        return true
    }
}
