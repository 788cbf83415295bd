/*
 * Enforces a country-based geo restriction for a MainWebViewActivity. It reads an enabled flag and
 * allowed country codes from Config, saves them with PrefsManager, and starts fused location
 * updates at construction when the restriction is on. Each location fix passes a mock-location and
 * isVpnOn gate, is then reverse geocoded, and its country code is compared with the allowed list.
 * A failed lookup or a disallowed country shows a dialog whose Retry restarts updates and whose
 * Close finishes the activity. The flags locationDialogShown, dialogShowing and resolutionPending
 * keep each kind of dialog to one at a time.
 */
package geolocation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.banner.AlertDialogHelper
import app.config3.Config
import app.config3.GeoRestrictions
import app.flow.ioScope
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.R
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Locale
import app.security.MockLocationCheck
import app.security.NightModeCheck

class GeoLocationHandler(val context: Context, val config: Config) {

    companion object{
        /**
         * Request code for location-settings resolution. 54 identifies the permission request, and
         * 55 is the update interval in milliseconds, so 600000 ms gives one requested fix every 10
         * minutes.
         */
        const val REQUEST_LOCATION_CALLBACK_ID = 124
        const val ACCESS_LOCATION_REQUEST_CODE = 10123
        const val LOCATION_UPDATE_RATE = 600000L
    }

    /**
     * The cast throws ClassCastException unless the context passed in is a MainWebViewActivity, so
     * the handler can only be built from that activity.
     */
    private val activity = context as MainWebViewActivity

    /**
     * Assigned only in startLocationUpdates, which creates a fresh request on each call.
     */
    private lateinit var locationRequest: LocationRequest

    /**
     * Null before the first startLocationUpdates and after release, which makes
     * stopLocationUpdates a no-op in those states.
     */
    private var locationClient: FusedLocationProviderClient? = null

    private val preferences = PrefsManager(context)

    /**
     * Lazy, so no dialog helper is built until a dialog is first shown or dismissed.
     */
    private val dialogHelper by lazy { AlertDialogHelper(activity) }

    /**
     * Set while a settings resolution screen is launched. It is cleared when
     * locationSettingsResultFlow emits or when launching fails, so repeated failed settings checks
     * do not stack resolution screens.
     */
    private var resolutionPending = false

    /**
     * Shared guard for the "location not on" dialog, which can be raised both by the callback and
     * by the settings-result flow. Only Enable resets it; Close finishes the activity instead.
     */
    private var locationDialogShown = false

    private var geoRestrictionEnabled = true
    /**
     * Filled from preferences first, then replaced by the config values in applyGeoConfig. An
     * empty list with the restriction enabled blocks every country.
     */
    private var allowedCountries: MutableList<String> = mutableListOf()
    private var dialogShowing = false

    private val locationCallback = object : LocationCallback() {

        override fun onLocationAvailability(availability: LocationAvailability) {
            if (availability != null) {
                // The dialog appears only when the fused provider reports no location and the
                // system location switch is also off. Enable clears the guard so the dialog can
                // show again if location is still off after the user returns from settings.
                if (!availability.isLocationAvailable && !isLocationEnabled() && !locationDialogShown) {
                    locationDialogShown = true
                    val title = activity.resources.getString(R.string.location_not_on_title)
                    val message = activity.resources.getString(R.string.location_not_on_message)
                    val enableText = activity.resources.getString(R.string.enable)
                    val closeText = activity.resources.getString(R.string.close)

                    dialogHelper.show(
                        title,
                        message,
                        enableText,
                        closeText,
                        onYesClicked = {
                            locationDialogShown = false
                            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        },
                        onNoClicked = {
                            activity.finish()
                        }
                    )

                }
            }
        }

        override fun onLocationResult(result: LocationResult) {
            val isMockLocation = MockLocationCheck.isMockLocation(result)
            val isVpnOn = NightModeCheck.isVpnOn(context)

            Log.d("GeoLocationHandler", "isMockLocation: $isMockLocation isVpnOn: $isVpnOn")

            // A null mock result counts as not mocked. Mock location or VPN blocks only when the
            // config enables mockLocation and the build is not a debug build. The early return skips the
            // country check for this fix.
            if ((isMockLocation == true || isVpnOn) && config.geoRestriction.mockLocationChecker && !Sdk.instance.sdkParams.isDebug) {
                showLocationRestrictionDialog()
                return
            }

            // Only the most recent fix in the batch is checked.
            handleLocation(result?.lastLocation)
        }
    }

    init {
        // Saved values act as the baseline that applyGeoConfig compares against, so preferences
        // are written only when the config changes them.
        geoRestrictionEnabled = preferences.getBoolean(PrefKey.GEO_RESTRICTION_ENABLED, true)
        preferences.getStringSet(PrefKey.GEO_RESTRICTION_ALLOWED_COUNTRIES)?.toMutableList()
            ?.let {
                allowedCountries = it
            }

        loadGeoConfig()
        // Only a false emission shows the dialog, but every emission clears resolutionPending.
        // Enable stops and restarts updates, which also reruns the settings check.
        activity.locationSettingsResultFlow
            .onEach { value ->
                if (!value) {
                    if (!locationDialogShown) {
                        locationDialogShown = true
                        val title = activity.resources.getString(R.string.location_not_on_title)
                        val message = activity.resources.getString(R.string.location_not_on_message)
                        val enableText = activity.resources.getString(R.string.enable)
                        val closeText = activity.resources.getString(R.string.close)

                        dialogHelper.show(
                            title,
                            message,
                            enableText,
                            closeText,
                            onYesClicked = {
                                locationDialogShown = false
                                stopLocationUpdates()
                                startLocationUpdates()
                            },
                            onNoClicked = {
                                activity.finish()
                            }
                        )
                    }
                }
                resolutionPending = false
            }
            .onCompletion { }
            .catch { Log.e("Flow", it.message, it) }
            .launchIn(ioScope)
    }

    private fun loadGeoConfig() {
        applyGeoConfig(config.geoRestriction)
    }

    private fun applyGeoConfig(geoRestrictions: GeoRestrictions){
        val isEnabled = geoRestrictions.enabled

        // Example: a saved true and a config false writes false to preferences, and the branch at
        // 185 then dismisses any restriction dialog and stops updates.
        if (geoRestrictionEnabled != isEnabled) {
            geoRestrictionEnabled = isEnabled
            preferences.put(PrefKey.GEO_RESTRICTION_ENABLED, geoRestrictionEnabled)
        }

        val countries = geoRestrictions.allowedCountries

        // A changed country list stops the current updates. When the restriction is enabled, 188
        // starts them again, so later fixes are judged against the new list.
        if (allowedCountries != countries) {
            allowedCountries.clear()
            allowedCountries.addAll(countries)
            preferences.putStringSet(PrefKey.GEO_RESTRICTION_ALLOWED_COUNTRIES, countries.toSet())
            stopLocationUpdates()
        }

        if (!geoRestrictionEnabled) {
            dismissLocationDialog()
        } else {
            startLocationUpdates()
        }
    }

    /**
     * With permission already granted, this restarts updates directly. Otherwise the result of the
     * system prompt goes to the activity under ACCESS_LOCATION_REQUEST_CODE.
     */
    fun requestLocationPermission(activity: Activity) {
        val permissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                ACCESS_LOCATION_REQUEST_CODE
            )
        }
    }

    /**
     * After this call, updates resume only when startLocationUpdates creates a new client.
     */
    fun release() {
        stopLocationUpdates()
        locationClient = null
        dialogHelper.dismiss()
    }

    private fun stopLocationUpdates() {
        // The same callback object is registered on every start, so this one call detaches it
        // whichever client instance registered it.
        locationClient?.removeLocationUpdates(locationCallback)
    }

    private fun dismissLocationDialog() {
        stopLocationUpdates()
        // dialogShowing is set by the restriction dialogs, so this dismiss applies to them.
        if (dialogShowing) {
            dialogHelper.dismiss()
            dialogShowing = false
        }
    }

    private fun showLocationRestrictionDialog() {
        // Like the dialog in handleLocation, one at a time: further fixes do not stack another.
        if (dialogShowing) return
        val title = activity.resources.getString(R.string.location_restriction_title)
        val message = activity.resources.getString(R.string.try_disable_mock_location)
        val retryText = activity.resources.getString(R.string.retry)
        val closeText = activity.resources.getString(R.string.close)

        dialogHelper.show(
            title,
            message,
            retryText,
            closeText,
            onYesClicked = {
                dialogShowing = false
                stopLocationUpdates()
                requestLocationPermission(activity)
            },
            onNoClicked = {
                dialogShowing = false
                stopLocationUpdates()
                activity.finish()
            }
        )
        dialogShowing = true
    }

    private fun onSettingsCheckFailed(e: Exception) {
        try {
            // A non-resolvable exception gives a null status code, so nothing is shown. Only
            // RESOLUTION_REQUIRED launches the resolution screen.
            val statusCode = (e as? ResolvableApiException)?.statusCode
            if (resolutionPending){
                return
            }
            if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                resolutionPending = true
                (e as ResolvableApiException).startResolutionForResult(
                    activity,
                    REQUEST_LOCATION_CALLBACK_ID
                )
            }
        } catch (ex: Exception) {
            // Clearing the flag here lets the next settings failure try the resolution again when
            // launching the screen threw.
            resolutionPending = false
            Log.d("GeoLocationHandler", Log.getStackTraceString(ex))
        }
    }


    fun isLocationEnabled(): Boolean {
        val locationMode: Int
        // From Android P the LocationManager switch is read directly. Older versions read the
        // secure LOCATION_MODE setting, which defaults to OFF when it is missing, and any other
        // mode counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isLocationEnabled
        } else {
            locationMode = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            )
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    }

    private fun isCountryAllowed(addressesCountryCode: String?): Boolean {
        // A null country code from the geocoder is never in the list, so such an address counts as
        // not allowed.
        return allowedCountries.contains(addressesCountryCode)
    }

    fun handleLocation(location: Location?) {

        // A null fix is ignored, so it changes no dialog state.
        if (location == null) return

        if (!geoRestrictionEnabled) {
            // With the restriction off, fixes stop coming and any open restriction dialog is
            // closed.
            dismissLocationDialog()
            return
        }

        // maxResults 1 means only the first address is checked. The lookup goes to the network, so
        // it runs on the IO dispatcher and its result is handled back on the main thread.
        activity.lifecycleScope.launch {
            val geocoder = Geocoder(context, Locale.getDefault())
            var addresses: List<Address> = emptyList()
            withContext(Dispatchers.IO) {
                try {
                    // A thrown IOException or IllegalArgumentException leaves addresses empty, and
                    // the empty case below shows the restriction dialog too.
                    addresses =
                        geocoder.getFromLocation(location.latitude, location.longitude, 1).orEmpty()
                } catch (e: IOException) {
                    Log.d("GeoLocationHandler", "ioException: ${e.localizedMessage}")
                } catch (e: IllegalArgumentException) {
                    Log.d("GeoLocationHandler", "illegalArgumentException: ${e.localizedMessage}")
                }
            }


            // Retry stops updates and goes back through requestLocationPermission, which restarts
            // updates once permission is granted. Close stops updates and finishes the activity.
            val showDialog: () -> Unit = {
                if (!dialogShowing) {
                    val title = activity.resources.getString(R.string.location_restriction_title)
                    val message =
                        activity.resources.getString(R.string.location_restriction_message)
                    val retryText = activity.resources.getString(R.string.retry)
                    val closeText = activity.resources.getString(R.string.close)

                    dialogHelper.show(
                        title,
                        message,
                        retryText,
                        closeText,
                        onYesClicked = {
                            dialogShowing = false
                            stopLocationUpdates()
                            requestLocationPermission(activity)
                        },
                        onNoClicked = {
                            dialogShowing = false
                            stopLocationUpdates()
                            activity.finish()
                        }
                    )
                    dialogShowing = true
                }
            }

            // Example: with allowed codes DE and AT, an address coded FR opens the dialog, while
            // one coded DE clears dialogShowing and hides any open dialog.
            if (addresses.isEmpty()) {
                showDialog()
                Log.d("GeoLocationHandler", "ADDRESSES EMPTY")
            } else if (!isCountryAllowed(addresses[0].countryCode)) {
                showDialog()
            } else {
                dialogShowing = false
                dialogHelper.hide()
            }
        }
    }

    fun startLocationUpdates() {
        val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        // Without fine-location permission, this asks for it and returns. A later grant needs
        // another call to start updates.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(activity)
            return
        }
        locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = LOCATION_UPDATE_RATE

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(context)

        // The settings check runs asynchronously. Its success is not awaited, and updates are
        // requested right away; only a failure is handled.
        client.checkLocationSettings(builder.build())
            .addOnFailureListener { onSettingsCheckFailed(it) }

        locationClient = LocationServices.getFusedLocationProviderClient(context)
        // Callbacks arrive on the looper of the calling thread.
        locationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }
}
