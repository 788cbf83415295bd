/*
 * Runs Google Play's immediate in-app update. It first queries the store for update info, then
 * hands that info to startFlow, which launches the full-screen flow from the activity. Both entry
 * points act only in the success listener of the async lookup, so a failed lookup is dropped
 * silently.
 */
package appupdate

import android.app.Activity
import android.util.Log
import app.config3.Config
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * The Play in-app update (immediate). Its result comes back to the activity under [REQUEST_CODE].
 */
class AppUpdateChecker(
    private val activity: Activity,
    private val config: Config,
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
) {

    /** Resumes an in-app update that was started and not finished, when in-app update is configured. */
    fun check(config: Config) {
        // This reads the config passed to check, not the one given to the constructor; with in-app
        // update off, no lookup is made.
        if (!config.update.googlePlay.inAppUpdate) return
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startFlow(info)
            }
        }
    }

    /** Starts the immediate update when the store offers one. */
    fun startInAppUpdate() {
        // Needs both an available update and permission for the immediate type; an update that
        // only allows the flexible type is logged and skipped.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                startFlow(info)
            } else {
                Log.d("AppUpdateChecker", "no in-app update for ${config.update.latestVersion}")
            }
        }
    }

    private fun startFlow(info: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(
            info,
            activity,
            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
            REQUEST_CODE
        )
    }

    companion object {
        /**
         * The activity's onActivityResult receives the outcome of the flow under this code.
         */
        const val REQUEST_CODE = 40127
    }
}
