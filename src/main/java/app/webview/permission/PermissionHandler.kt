/*
 * Runs the runtime permission flows for location, notifications, camera with media, storage and
 * unknown-app installs, on behalf of a MainWebViewActivity. Callers start a flow with request,
 * checkPermissions or requestNotificationPermission. Results passed to onRequestPermissionsResult
 * are dispatched by request code to one handler per flow. Each handler checks the grant result
 * and, where needed, whether Android still allows a rationale. It then proceeds (location updates,
 * a download, the camera picker), asks again, or shows a dialog leading to this app's settings
 * page. PrefsManager flags record which one-time prompts were already shown, and a notification
 * result goes straight on to the location request.
 */
package app.webview.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.banner.AlertDialogHelper
import app.config3.Config
import app.config3.UpdateModel
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.BoolIds
import app.res.StringRes

import com.zennetix.sportsdk.MainWebViewActivity

import geolocation.GeoLocationHandler

/**
 * Implements PermissionCallback itself only to pass results on to permissionCallback; all dialogs
 * and requests go through the activity cast from context.
 */
open class PermissionHandler(
    val context: Context,
    private val permissionCallback: PermissionCallback,
    val config: Config
) : PermissionCallback {

    /**
     * Construction throws ClassCastException unless context is a MainWebViewActivity.
     */
    private val activity = context as MainWebViewActivity
    /**
     * Because this is lazy, the helper is built on first use, so no location setup happens until a
     * location path or dispose touches it.
     */
    private val locationHelper: GeoLocationHandler by lazy { GeoLocationHandler(context, config) }
    private val dialogHelper: AlertDialogHelper by lazy { AlertDialogHelper(activity) }
    private val preferences: PrefsManager by lazy { PrefsManager(context) }
    /**
     * Read on every access and asserted non-null, so it throws if the activity has no overlay
     * controller when a storage grant arrives.
     */
    private val overlayController
        get() = activity.overlayController!!

    override fun onPermissionResult(permissions: Array<out String>, allGranted: Boolean) {
        // Forward the permission result to the delegate
        permissionCallback.onPermissionResult(permissions, allGranted)
    }

    /**
     * The empty defaults let request call this with only a code, which the camera flow treats as
     * "no result yet" and the storage and location flows ignore.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String> = emptyArray(),
        grantResults: IntArray = IntArray(0)
    ) {
        when (requestCode) {
            // Grant state is re-read with checkSelfPermission rather than taken from grantResults.
            // For an empty permissions array, all returns true, so the callback reports granted.
            123 -> permissionCallback.onPermissionResult(
                permissions,
                permissions.all { isPermissionGranted(it) }
            )

            20123 -> handleStorageResult(grantResults)
            30123 -> handleCameraResult(grantResults)
            // Shows the unknown-sources dialog whatever grantResults hold.
            40124 -> showUnknownSourcesDialog(grantResults)
            GeoLocationHandler.ACCESS_LOCATION_REQUEST_CODE -> handleLocationResult(grantResults)
            // The flag is stored on any outcome, so the notification prompt is never repeated, and
            // the location flow always follows.
            80123 -> {
                preferences.put(PrefKey.POST_NOTIFICATION_KEY, true)
                requestLocationPermission()
            }
        }
    }

    /**
     * Pre-prompt shown before the system dialog. Accepting requests camera and media under code
     * 30123. Declining lets the activity drop its pending file chooser callback.
     */
    private fun showCameraDialog() {
        dialogHelper.showDoubleButtonDialog(
            title = activity.resources.getString(StringRes.USER_DECLINED_TITLE),
            message = activity.resources.getString(StringRes.CAMERA_DOCUMENTS_ACCESS),
            positiveButtonText = activity.resources.getString(StringRes.OK),
            negativeButtonText = activity.resources.getString(StringRes.CANCEL),
            onPositiveClick = { requestCameraAndMedia() },
            onNegativeClick = { activity.clearFileCallbackIfNeeded() }
        )
    }

    private fun showUnknownSourcesDialog(grantResults: IntArray) {
        dialogHelper.showDoubleButtonDialog(
            title = activity.resources.getString(StringRes.USER_DECLINED_TITLE),
            message = activity.resources.getString(StringRes.UNKNOWN_APPS_PERMISSION),
            positiveButtonText = activity.resources.getString(StringRes.OK),
            negativeButtonText = activity.resources.getString(StringRes.CANCEL),
            onPositiveClick = {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    // The "package" scheme with this app's name opens the settings page of this
                    // app, not a list.
                    data = Uri.fromParts("package", context.packageName, null)
                }
                activity.startActivityForResult(intent, 40124)
            },
            onNegativeClick = {
                activity.finish() // Close the app if the user denies permission
            }
        )
    }

    private fun handleLocationResult(grantResults: IntArray) {
        // Location is off only when both the geo restriction and the ENABLE_LOCATION resource are
        // off; otherwise the flow continues.
        if (!config.geoRestriction.enabled && !context.resources.getBoolean(BoolIds.ENABLE_LOCATION)) {
            return
        }
        // Only the first entry is read, so the fine-location result is assumed to come first.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationHelper.startLocationUpdates()
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED &&
            !isPermissionDenied(android.Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            // Denied, but Android still allows a rationale, so the request is simply made again.
            locationHelper.requestLocationPermission(activity)

        } else if (grantResults.isNotEmpty() && isPermissionDenied(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Denied with no rationale allowed means Android will not prompt again, so only the
            // settings page can grant it. Cancelling finishes the activity.
            dialogHelper.showDoubleButtonDialog(
                title = activity.resources.getString(StringRes.USER_DECLINED_TITLE),
                message = activity.resources.getString(StringRes.LOCATION_DECLINED_MESSAGE),
                positiveButtonText = activity.resources.getString(StringRes.OK),
                negativeButtonText = activity.resources.getString(StringRes.CANCEL),
                onPositiveClick = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    activity.startActivityForResult(intent, 40123)
                },
                onNegativeClick = {
                    activity.finish()
                }
            )
        }
    }

    /**
     * An empty array comes from request(30123) and starts the pre-prompt logic instead of reading
     * results.
     */
    private fun handleCameraResult(grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            checkCameraPermission()
        } else if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The current CAMERA state decides, not grantResults, because the request may mix
            // camera and media permissions. Camera granted opens the picker even if media was
            // refused.
            activity.openCameraOrPicker()
        } else if (isMediaPermissionDenied() || isPermissionDenied(android.Manifest.permission.CAMERA)) {
            dialogHelper.showDoubleButtonDialog(
                title = activity.resources.getString(StringRes.USER_DECLINED_TITLE),
                message = activity.resources.getString(StringRes.CAMERA_DOCUMENTS_ACCESS),
                positiveButtonText = activity.resources.getString(StringRes.OK),
                negativeButtonText = activity.resources.getString(StringRes.CANCEL),
                onPositiveClick = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    activity.startActivityForResult(intent, 40123)
                },
                onNegativeClick = {
                    activity.clearFileCallbackIfNeeded()
                }
            )
        }
    }

    private fun handleStorageResult(grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Starts the download before the prompt is shown.
            overlayController.startDownload()
            overlayController.showDownloadPrompt()
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED &&
            !isPermissionDenied(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            // A plain denial only leads to the settings dialog during a forced update
            if (config.update.updateType == UpdateModel.UpdateType.ForcedUpdate) {
                showSettingsDialog(true)
            }
        } else if (grantResults.isNotEmpty() && isPermissionDenied(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Blocked storage always gets the settings dialog, but cancelling ends the app only
            // for a forced update.
            showSettingsDialog(config.update.updateType == UpdateModel.UpdateType.ForcedUpdate)
        }
    }

    /**
     * Both dialogs match except for cancel: true finishes the activity, false only dismisses the
     * dialog.
     */
    private fun showSettingsDialog(finishOnCancel: Boolean) {
        if (finishOnCancel)
            dialogHelper.showDoubleButtonDialog(
                title = activity.resources.getString(StringRes.USER_DECLINED_TITLE),
                message = activity.resources.getString(StringRes.USER_DECLINED_MESSAGE),
                positiveButtonText = activity.resources.getString(StringRes.OK),
                negativeButtonText = activity.resources.getString(StringRes.CANCEL),
                onPositiveClick = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    activity.startActivityForResult(intent, 40123)
                },
                onNegativeClick = {
                    activity.finish()
                }
            )
        else
            dialogHelper.showDoubleButtonDialog(
            title = activity.resources.getString(StringRes.USER_DECLINED_TITLE),
            message = activity.resources.getString(StringRes.USER_DECLINED_MESSAGE),
            positiveButtonText = activity.resources.getString(StringRes.OK),
            negativeButtonText = activity.resources.getString(StringRes.CANCEL),
            onPositiveClick = {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                }
                activity.startActivityForResult(intent, 40123)
            },
            onNegativeClick = {
               it?.dismiss()
            }
        )
    }

    // True when no rationale should be shown for the permission
    private fun isPermissionDenied(permission: String): Boolean {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user blocks further prompts, so this is true in both cases. Callers pair it with a
        // grant check or a prior result.
        return !ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            permission
        )
    }

    private fun isMediaPermissionDenied(): Boolean {
        // API 33 and above use READ_MEDIA_IMAGES for the check; older versions use
        // READ_EXTERNAL_STORAGE.
        return isPermissionDenied(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    private fun isCameraPromptPending(): Boolean {
        // Only the key's presence counts, so a stored false would still mark the prompt as shown.
        return !preferences.contains(PrefKey.CAMERA_KEY)
    }

    private fun isNotificationPromptPending(): Boolean {
        return !preferences.contains(PrefKey.POST_NOTIFICATION_KEY)
    }

    private fun checkCameraPermission() {
        // The first time, the pre-prompt is shown and the flag is stored at once, before the user
        // answers.
        if (isCameraPromptPending()) {
            showCameraDialog()
            preferences.put(PrefKey.CAMERA_KEY, true)
        } else if (!isMediaPermissionDenied() && isPermissionDenied(android.Manifest.permission.CAMERA)) {
            // A non-empty placeholder result routes to the declined-camera dialog
            onRequestPermissionsResult(30123, arrayOf(), intArrayOf(-1234))
        } else {
            // Reached when media is also blocked, or camera can still be asked, so the pre-prompt
            // is shown again.
            showCameraDialog()
        }
    }

    private fun requestCameraAndMedia() {
        val mediaPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            // Below API 33, media access needs both read and write external storage.
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        // CAMERA is appended only if missing. Example: on API 34 with the camera already granted,
        // only READ_MEDIA_IMAGES is requested.
        val permissionsToRequest = if (!isPermissionGranted(android.Manifest.permission.CAMERA)) {
            mediaPermission + arrayOf(android.Manifest.permission.CAMERA)
        } else {
            mediaPermission
        }

        // Code 30123 sends the result back to handleCameraResult through
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            activity,
            permissionsToRequest,
            30123
        )
    }

    /** Runs the flow of a request code as if it had no results yet (30123: the camera pre-prompt). */
    fun request(requestCode: Int) = onRequestPermissionsResult(requestCode)

    /**
     * Starts at location directly, skipping the notification prompt.
     */
    fun checkPermissions() = requestLocationPermission()

    fun requestNotificationPermission() {
        // Below API 33, or once prompted, nothing is requested, and so the location flow that
        // follows code 80123 is not reached from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isNotificationPromptPending()) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    android.Manifest.permission.POST_NOTIFICATIONS
                ),
                80123
            )
        }
    }

    fun requestLocationPermission() {
        if (!config.geoRestriction.enabled && !context.resources.getBoolean(BoolIds.ENABLE_LOCATION)) {
            return
        }
        // Traced through, every ungranted case ends in locationHelper.requestLocationPermission,
        // and only a granted permission starts updates.
        if (!isPermissionDenied(android.Manifest.permission.ACCESS_FINE_LOCATION) || isPermissionGranted(
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            if (isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationHelper.startLocationUpdates()
            } else if (!isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationHelper.requestLocationPermission(activity)
            }
        } else {
            locationHelper.requestLocationPermission(activity)
        }
    }

    fun dispose() {
        // Reading the lazy locationHelper here creates it if no location path ran earlier.
        locationHelper.release()
    }
}
