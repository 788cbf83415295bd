/*
 * Receives the VelveTec client's Bluetooth-disabled and permission-not-granted events and only
 * logs them, ignoring the message, without reaching any result callback.
 */
package geolocation

import android.util.Log
import com.velvetec.client.VelveTecClientBluetoothListener

class BluetoothListener : VelveTecClientBluetoothListener {
    override fun onBluetoothDisable(message: String?) {
        Log.d("Bluetooth", "disable")
    }

    override fun onBluetoothPermissionNotGranted(message: String?) {
        Log.d("Bluetooth", "not granted")
    }

}
