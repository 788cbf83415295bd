/*
 * Answers WebView camera and microphone capture requests by checking runtime permissions,
 * prompting for missing ones, then granting or denying the request. When a permission is missing
 * and may be asked for, handlePermissionRequest parks the request and its provider in
 * pendingRequest and pendingProvider, then starts a prompt. The host must forward the permission
 * results to onRequestPermissionsResult. That method clears the parked request and either denies
 * it or runs it through handlePermissionRequest again. cameraDenied keeps the last camera result,
 * and later video requests consult it.
 */
package app.webview.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.PermissionRequest
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.banner.AlertDialogHelper
import app.res.StringRes

class WebviewPermissionHandler {

	/**
	 * onRequestPermissionsResult switches on these codes to tell a camera result from an audio
	 * one.
	 */
	private val cameraRequestCode = 1
	private val audioRequestCode  = 2
	/**
	 * Only one deferred request is held; a request that needs a prompt while it waits is denied.
	 */
	private var pendingRequest: PermissionRequest? = null
	/**
	 * Set together with pendingRequest, so the result callback can re-run the request through the
	 * same provider.
	 */
	private var pendingProvider: ContextProvider? = null
	/**
	 * Set from each camera result. While it is true and the camera is still not allowed, video
	 * requests are denied without a prompt.
	 */
	private var cameraDenied = false
	private var audioDenied  = false

	private val cameraPermissions: Array<String>
		get() = arrayOf(
			Manifest.permission.CAMERA,
		)

	private val audioPermissions: Array<String>
		get() = arrayOf(
			Manifest.permission.RECORD_AUDIO,
		)

	/**
	 * Both request methods record in this preferences file whether they launched a prompt.
	 */
	private val prefsName        = "WebviewPermissionHandlerSharedPreferences"
	private val askedCameraKey   = "userAskedPermissionsBefore"
	private val askedAudioKey    = "userAskedAudioPermissionsBefore"

	// True without a provider, or when audio was asked for before and no rationale would be shown for some permission
	private fun needsAudioPermission(contextProvider: ContextProvider?): Boolean {
		contextProvider ?: return true
		val prefs = contextProvider.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
		return if (prefs.getBoolean(askedAudioKey, false))
			audioPermissions.any { !shouldShowRationale(contextProvider, it) }
		else
			false
	}

	/**
	 * Only AndroidX fragments, platform fragments and activities can launch the prompt; any other
	 * provider stores false under the key. commit writes synchronously.
	 */
	fun requestCameraPermission(contextProvider: ContextProvider) {
		val asked = when (contextProvider) {
			is Fragment         -> { contextProvider.requestPermissions(cameraPermissions, cameraRequestCode); true }
			is android.app.Fragment -> { contextProvider.requestPermissions(cameraPermissions, cameraRequestCode); true }
			is Activity         -> { contextProvider.requestPermissions(cameraPermissions, cameraRequestCode); true }
			else                -> false
		}
		contextProvider.context.applicationContext
			.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
			.putBoolean(askedCameraKey, asked).commit()
	}

	/**
	 * The flag stored here is the one needsAudioPermission reads.
	 */
	fun requestAudioPermission(contextProvider: ContextProvider) {
		val asked = when (contextProvider) {
			is Fragment         -> { contextProvider.requestPermissions(audioPermissions, audioRequestCode); true }
			is android.app.Fragment -> { contextProvider.requestPermissions(audioPermissions, audioRequestCode); true }
			is Activity         -> { contextProvider.requestPermissions(audioPermissions, audioRequestCode); true }
			else                -> false
		}
		contextProvider.context.applicationContext
			.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
			.putBoolean(askedAudioKey, asked).commit()
	}

	/**
	 * Providers that are neither a fragment nor an activity give false. requireActivity throws
	 * when an AndroidX fragment is not attached.
	 */
	private fun shouldShowRationale(
		contextProvider: ContextProvider,
		permission: String,
	): Boolean {
		val activity = when (contextProvider) {
			is Fragment -> contextProvider.requireActivity()
			is android.app.Fragment -> contextProvider.activity
			is Activity -> contextProvider
			else        -> return false
		}
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
	}

	/**
	 * Only an AndroidX fragment that has an activity, or a FragmentActivity, gets a dialog. Any
	 * other provider returns without showing anything.
	 */
	private fun showPermissionDeniedDialog(contextProvider: ContextProvider) {
		val activity: FragmentActivity? =
			if (contextProvider is Fragment) contextProvider.activity
			else contextProvider as? FragmentActivity
		val dialogHelper = activity?.let { AlertDialogHelper(it) }
		if (activity == null || dialogHelper == null) return
		val res = activity.resources
		dialogHelper.show(
			title               = res.getString(StringRes.user_declined_title),
			message             = res.getString(StringRes.USER_DECLINED_MESSAGE),
			positiveButtonText  = res.getString(StringRes.ok),
			negativeButtonText  = res.getString(StringRes.cancel),
			onPositiveAction    = {
				activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
			},
		)
	}

	private fun requestCameraPermissions(activity: Activity) {
		val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
		} else {
			arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		}
		ActivityCompat.requestPermissions(activity, permissions, 30123)
	}

	fun isCameraDenied(): Boolean = cameraDenied

	fun handlePermissionRequest(request: PermissionRequest?, contextProvider: ContextProvider) {
		// A null request or null resources does nothing. Granted resources are granted together
		// once, since a request can be answered only once.
		val granted = mutableListOf<String>()
		// Resources other than video and audio capture match no branch, so they are never granted.
		request?.resources?.forEach { resource ->
			when (resource) {
				PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
					// Once cameraDenied is set, later video requests are denied without prompting
					// again, unless the camera has been allowed since.
					if (!hasCameraPermissions(contextProvider.context) && !isCameraDenied()) {
						if (pendingRequest != null) { request.deny(); return }
						pendingRequest = request
						pendingProvider = contextProvider
						// After a grant, the result callback re-runs this method from the first
						// resource. Video is then granted, and audio may still be deferred in
						// turn.
						requestCameraPermission(contextProvider)
						// Returning here leaves the remaining resources to the result callback,
						// which handles the request again.
						return
					} else {
						// Reached when the permission is present or cameraDenied is set. In the
						// second case the whole request is denied, which drops any resources
						// already collected in granted.
						if (hasCameraPermissions(contextProvider.context))
							granted += PermissionRequest.RESOURCE_VIDEO_CAPTURE
						else {
							request.deny()
							return
						}
					}
				}
				PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
					// Example without audio permission: on a first ask the stored flag is false,
					// so needsAudioPermission is false and a prompt starts. After one denial the
					// rationale is true, which again gives false and another prompt. After a
					// permanent denial the rationale is false, which gives true, so the dialog
					// shows and the request is denied.
					if (!hasAudioPermissions(contextProvider.context) && !needsAudioPermission(contextProvider)) {
						if (pendingRequest != null) { request.deny(); return }
						pendingRequest = request
						pendingProvider = contextProvider
						requestAudioPermission(contextProvider)
						return
					} else {
						if (hasAudioPermissions(contextProvider.context))
							granted += PermissionRequest.RESOURCE_AUDIO_CAPTURE
						else {
							// The dialog's positive button opens the app's settings, where the
							// microphone can be allowed.
							showPermissionDeniedDialog(contextProvider)
							request.deny()
							return
						}
					}
				}
			}
		}
		// A request holding only unhandled resources leaves granted empty, so this method neither
		// grants nor denies it.
		if (granted.isNotEmpty()) request?.grant(granted.toTypedArray())
	}

	fun hasCameraPermissions(context: Context): Boolean {
		return cameraPermissions.all {
			ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
		}
	}

	fun hasAudioPermissions(context: Context): Boolean {
		return audioPermissions.all {
			ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
		}
	}

	/**
	 * Returns true only when the code is one of the two and a request was pending.
	 */
	fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray,
	): Boolean {
		return when (requestCode) {
			cameraRequestCode -> {
				// all() is true on an empty array, so empty results (an interrupted prompt) leave
				// cameraDenied false; the deferred request is still denied.
				cameraDenied = !grantResults.all { it == PackageManager.PERMISSION_GRANTED }
				val request = pendingRequest
				if (request != null) {
					pendingRequest = null
					if (isCameraDenied() || grantResults.isEmpty())
						request.deny()
					else
						handlePermissionRequest(request, pendingProvider!!)
					true
				} else
					false
			}
			audioRequestCode -> {
				// audioDenied is read only in this branch. handlePermissionRequest relies on
				// needsAudioPermission instead.
				audioDenied = !grantResults.all { it == PackageManager.PERMISSION_GRANTED }
				val request = pendingRequest
				if (request != null) {
					pendingRequest = null
					if (audioDenied || grantResults.isEmpty())
						request.deny()
					else
						handlePermissionRequest(request, pendingProvider!!)
					true
				} else
					false
			}
			else -> false
		}
	}

	/**
	 * Supplies the Context for permission checks and preferences. Prompts and rationale checks
	 * also need the implementor to be a Fragment, a platform Fragment or an Activity.
	 */
	interface ContextProvider {
		val context: Context
	}
}
