/*
 * Runs geolocation checks through the VelveTec client returned by getInstance for the stored
 * context. A request first checks whether that client is busy. If it is busy, a repeat of the last
 * transaction id is dropped, and a different id cancels the running check and starts once
 * cancellation succeeds. If the client is idle, the request starts directly. Starting attaches
 * fresh listeners bound to the caller's callback, sets user, license, reason and custom fields,
 * records the transaction id and then requests. Exceptions thrown while launching become
 * GeoResult.Error.
 */
package geolocation

import android.content.Context
import android.util.Log
import com.zennetix.sportsdk.CommandParser.Command
import com.zennetix.sportsdk.Sdk
import com.velvetec.client.CancelReason
import com.velvetec.client.Error
import com.velvetec.client.VelveTecClient
import com.velvetec.client.VelveTecClientException
import extensions.logTag

/**
 * Does nothing unless the velveTec feature is enabled in Sdk.config; a null config counts as
 * disabled.
 */
class GeoLocationManager(private val context: Context) {

    /**
     * Never cleared, so it is compared only while the client reports a check in progress.
     */
    private var lastTransactionId = ""

    /**
     * When the feature is off or nothing is running, the callback is never invoked.
     */
    fun cancelIfInProgress(cancelReason: CancelReason, callback: ((Boolean) -> Unit)? = null) {
        if (Sdk.config?.features?.velveTec?.enabled == true && isGeolocationInProgress()) {
            cancelGeolocation(cancelReason, CancelCallback(callback))
        }
    }

    fun requestLocationCheck(
        geoRequest: Command.GeofencingRequest,
        callback: (GeoResult) -> Unit
    ) {
        if (Sdk.config?.features?.velveTec?.enabled == true) {
            if (isGeolocationInProgress()) {
                if (lastTransactionId == geoRequest.transactionId) {
                    // duplicated request
                    return
                }

                // If cancellation reports false, the new request is dropped and its callback never
                // fires.
                cancelGeolocation(CancelReason.REQUEST_NO_LONGER_NEEDED) {
                    // restart only once the running request has been cancelled
                    if (it) {
                        startGeolocation(geoRequest, callback)
                    }
                }
            } else {
                startGeolocation(geoRequest, callback)
            }
        }

    }

    private fun startGeolocation(request: Command.GeofencingRequest, callback: (GeoResult) -> Unit) {
        // Cancelling and progress checks fetch the client the same way through getInstance.
        val velveTecClient = VelveTecClient.getInstance(context)

        // Both listeners report to the same callback, so a result may come from either one.
        velveTecClient.setEventListener(GeoEventListener(callback, request))
        velveTecClient.setBluetoothListener(BluetoothListener())
        velveTecClient.setDeviceConfigEventListener(DeviceConfigListener(callback, request))
        velveTecClient.userId = request.userId
        velveTecClient.setLicense(request.license)
        velveTecClient.setGeolocationReason("regulationRequiredCheck")
        with(velveTecClient.customFields) {
            put("transactionId", request.transactionId)
            put("identifier_type", request.identifierType)
        }

        // Launch failures reach the callback synchronously, and later outcomes arrive through the
        // listeners.
        try {
            // Recorded before the call, so it is set even if requestGeolocation throws.
            lastTransactionId = request.transactionId
            Log.d(logTag(this), "requestGeolocation")
            velveTecClient.requestGeolocation()
        } catch (e: VelveTecClientException) {
            // The exception's code object supplies both the numeric code and the message.
            Log.e(logTag(this), "Request VelveTec exception: $e")
            callback(
                GeoResult.Error(
                    transactionId = request.transactionId,
                    errorCode = e.code.code,
                    errorMessage = e.code.message
                )
            )
        } catch (e: Exception) {
            // Any other exception maps to the UNEXPECTED code, and a null message becomes an empty
            // string.
            Log.e(logTag(this), "Request VelveTec exception: $e")
            callback(
                GeoResult.Error(
                    transactionId = request.transactionId,
                    errorCode = Error.UNEXPECTED.code,
                    errorMessage = e.message ?: ""
                )
            )
        }
    }

    private fun cancelGeolocation(cancelReason: CancelReason, callback: (Boolean) -> Unit) {
        // Forwards only the success flag; the client's message is discarded and an empty string is
        // passed as the second argument.
        VelveTecClient.getInstance(context).cancelCurrentGeolocation(cancelReason, "") { success, message ->
            Log.d(logTag(this),"Velvetec request canceled $success reason: ${cancelReason.message} ")
            callback(success)
        }
    }

    private fun isGeolocationInProgress(): Boolean {
        return VelveTecClient.getInstance(context).isGeolocationInProgress
    }

}
